/*
 * Declares the case endpoints as a Retrofit interface. HttpClient builds the implementation, and
 * each method returns a cold Observable: no request is made until subscription, and every
 * subscription sends the request again. Retrofit leaves out any @Query or @Field whose value is
 * null, which is how optional filters are skipped. Ints, longs, doubles and booleans travel as
 * their decimal or true/false text. Several ids travel as one comma-separated string, so a caller
 * joins them first, e.g. "12,15".
 */
package com.core.net;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.telrevex.http.ResponseBody;
import com.telrevex.pro.bean.CaseBean;
import com.telrevex.pro.bean.EvidBean;
import com.telrevex.pro.bean.InterviewBean;
import com.telrevex.pro.bean.NfcBean;
import com.telrevex.pro.bean.PushUrlBean;
import com.telrevex.pro.bean.RemoteOrderDetailBean;
import com.telrevex.pro.bean.SecretKeyBean;
import com.telrevex.pro.bean.SignDetailBean;

import java.util.List;

import io.reactivex.Observable;

import okhttp3.MultipartBody;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * Case (evidence collection) endpoints: cases, their flows, variables, people, evidence, seals
 * (NFC signs), related cases and orders, call recording, live push and interviews.
 *
 * <p>Paths are relative to the server address ({@link core.app.net.HttpClient#getBaseUrl()}):
 * {@code api/case/<name>}. Reads are GET with query parameters, changes are form POSTs, JSON
 * bodies are POSTed as JSON. {@code Observable<X>} receives the reply's data as X,
 * {@code Observable<ResponseBody<X>>} the whole envelope (see core.app.net.HttpClient).
 * Methods that share a path are one endpoint called under two names by screens of different
 * versions.
 */
public interface CaseApi {

    // ------------------------------------------------------------------ case list and case

    /** Case list of a tab with its filters; data {caseList, total, createTotal, cooperateTotal, delEvid}. */
    @GET("api/case/getCaseList")
    Observable<JsonObject> getCaseList(@Query("tag") String tag,
                                       @Query("status") String status,
                                       @Query("creator") String creator,
                                       @Query("relateOrder") String relateOrder,
                                       @Query("applyGroup") String applyGroup,
                                       @Query("reviewExist") String reviewExist,
                                       @Query("orderId") String orderId,
                                       @Query("hideCase") String hideCase,
                                       @Query("page") int page,
                                       @Query("overdue") String overdue,
                                       @Query("overdueSoon") String overdueSoon,
                                       @Query("stepFrom") String stepFrom,
                                       @Query("stepTo") String stepTo);

    /** Same endpoint as {@link #getCaseList} (used by the shelved-case list). */
    @GET("api/case/getCaseList")
    Observable<JsonObject> queryCases(@Query("tag") String tag,
                                      @Query("status") String status,
                                      @Query("creator") String creator,
                                      @Query("relateOrder") String relateOrder,
                                      @Query("applyGroup") String applyGroup,
                                      @Query("reviewExist") String reviewExist,
                                      @Query("orderId") String orderId,
                                      @Query("hideCase") String hideCase,
                                      @Query("page") int page,
                                      @Query("overdue") String overdue,
                                      @Query("overdueSoon") String overdueSoon,
                                      @Query("stepFrom") String stepFrom,
                                      @Query("stepTo") String stepTo);

    /** Cases that have evidence to upload, a page of {@code pageSize}; data {caseList, total}. */
    @GET("api/case/getUploadCaseList")
    Observable<JsonObject> getCaseEvidList(@Query("page") int page, @Query("pageSize") int pageSize);

    /**
     * The data is bound to CaseBean, not left as a JsonObject, so screens read typed fields. A
     * null caseId is left out of the query rather than sent as the text "null".
     */
    @GET("api/case/getCaseDetail")
    Observable<CaseBean> getCaseDetail(@Query("caseId") String caseId);

    /** Cases matching a scanned value of a case variable; {@code type} "sign" for e-seals. */
    @GET("api/case/searchCase")
    Observable<JsonObject> searchCase(@Query("varType") String varType,
                                      @Query("content") String content,
                                      @Query("type") String type);

    /**
     * Each element of stepIds becomes its own field, so [3, 7] goes out as stepIds=3&stepIds=7,
     * and an empty list sends no stepIds at all. The variable fields are sent as code and value
     * side by side: waybillVarCode with waybillNo, companyVarCode with expressCompany,
     * receiptTimeVarCode with receiptTime, and mobileVarCode with mobile. Any of them left null is
     * simply not sent. All parameters are positional Strings apart from stepIds, so arguments in
     * the wrong order still compile.
     */
    @FormUrlEncoded
    @POST("api/case/createCase")
    Observable<JsonObject> createCase(@Field("caseName") String caseName,
                                      @Field("caseRemark") String caseRemark,
                                      @Field("caseTypeId") String caseTypeId,
                                      @Field("caseConfigId") String caseConfigId,
                                      @Field("caseConfigName") String caseConfigName,
                                      @Field("caseConfigChargeCode") String caseConfigChargeCode,
                                      @Field("waybillVarCode") String waybillVarCode,
                                      @Field("waybillNo") String waybillNo,
                                      @Field("stepIds") List<Long> stepIds,
                                      @Field("orgId") String orgId,
                                      @Field("companyVarCode") String companyVarCode,
                                      @Field("expressCompany") String expressCompany,
                                      @Field("receiptTimeVarCode") String receiptTimeVarCode,
                                      @Field("receiptTime") String receiptTime,
                                      @Field("mobileVarCode") String mobileVarCode,
                                      @Field("mobile") String mobile);

    /**
     * Sends only the name, remark and type of createCase. No config, organisation, steps or
     * variable pairs go with it.
     */
    @FormUrlEncoded
    @POST("api/case/createSimpleCase")
    Observable<JsonObject> createSimpleCase(@Field("caseName") String caseName,
                                            @Field("caseRemark") String caseRemark,
                                            @Field("caseTypeId") String caseTypeId);

    /**
     * The reply is typed JsonElement, so data may be an object, an array, a primitive or JSON
     * null. Callers must check its kind before treating it as a JsonObject. The same holds for the
     * other calls here that return JsonElement.
     */
    @FormUrlEncoded
    @POST("api/case/updateCase")
    Observable<JsonElement> updateCase(@Field("caseId") String caseId,
                                       @Field("caseName") String caseName,
                                       @Field("caseRemark") String caseRemark);

    /** The current user leaves the case. */
    @FormUrlEncoded
    @POST("api/case/quitCase")
    Observable<JsonElement> quitCase(@Field("caseId") String caseId,
                                     @Field("userId") String userId,
                                     @Field("exitReason") String exitReason);

    /** Ends a case, {@code isSuccess} "1"/"0", with the reason. */
    @FormUrlEncoded
    @POST("api/case/terminateCase")
    Observable<JsonObject> terminateCase(@Field("caseId") String caseId,
                                         @Field("isSuccess") String isSuccess,
                                         @Field("reason") String reason);

    /** Keeps a case (and its evidence) permanently. */
    @FormUrlEncoded
    @POST("api/case/saveCaseForever")
    Observable<JsonElement> saveCaseForever(@Field("caseId") String caseId);

    /** Deletes a case with its evidence. */
    @FormUrlEncoded
    @POST("api/case/deleteCase")
    Observable<JsonElement> deleteCase(@Field("caseId") String caseId);

    /** Shelves cases (comma-separated ids). */
    @FormUrlEncoded
    @POST("api/case/addToHiddenCases")
    Observable<JsonObject> addToHiddenCases(@Field("caseIds") String caseIds);

    /** Takes cases (comma-separated ids) out of the shelf. */
    @FormUrlEncoded
    @POST("api/case/moveOutCases")
    Observable<JsonObject> moveOutCases(@Field("caseIds") String caseIds);

    /**
     * caseSchedule is sent exactly as the caller formats it; nothing here checks it.
     * removeSchedule below clears it and needs only the case id.
     */
    @FormUrlEncoded
    @POST("api/case/setCaseSchedule")
    Observable<JsonObject> setCaseSchedule(@Field("caseId") String caseId, @Field("caseSchedule") String caseSchedule);

    /**
     * The counterpart of setCaseSchedule: only caseId is sent, with no schedule value.
     */
    @FormUrlEncoded
    @POST("api/case/removeSchedule")
    Observable<JsonObject> removeSchedule(@Field("caseId") String caseId);

    /** Whether the cases (comma-separated ids) are in arrears; data [{caseId, arrearage}]. */
    @GET("api/case/checkArrearage")
    Observable<JsonArray> checkArrearage(@Query("caseIds") String caseIds);

    // ------------------------------------------------------------------ case types and configs

    @GET("api/case/getCaseTypes")
    Observable<JsonObject> getCaseTypes(@Query("rootCode") String rootCode);

    /**
     * Takes the rootCode parameter of getCaseTypes as well as a caseTypeId. caseConfigId is the
     * parameter that getCaseOrgs, getFlowConfigs and createCase take.
     */
    @GET("api/case/getCaseConfigs")
    Observable<JsonObject> getCaseConfigs(@Query("caseTypeId") String caseTypeId, @Query("rootCode") String rootCode);

    /**
     * Lists the organisations of one case config. orgId is also a field of createCase,
     * getSecretKey, getPushUrl and saveVideoEvidence.
     */
    @GET("api/case/getCaseOrgs")
    Observable<JsonObject> getCaseOrgs(@Query("caseConfigId") String caseConfigId);

    /** Flow steps of a case config; {@code varName} the variable the steps must carry. */
    @GET("api/case/getFlowConfigs")
    Observable<JsonObject> getFlowConfigs(@Query("caseConfigId") String caseConfigId, @Query("varName") String varName);

    // ------------------------------------------------------------------ flows

    @GET("api/case/getCaseFlow")
    Observable<JsonObject> getCaseFlow(@Query("caseId") String caseId, @Query("flowId") String flowId);

    /**
     * Two overloads share this path, and Java picks one by argument count. The two-argument form
     * sends no type parameter at all. That differs from passing an empty string, since
     * getFlowDetail(c, f, "") sends type= with no value.
     */
    @GET("api/case/getFlowDetail")
    Observable<JsonObject> getFlowDetail(@Query("caseId") String caseId, @Query("flowId") String flowId);

    /** {@link #getFlowDetail(String, String)} with the tool list type. */
    @GET("api/case/getFlowDetail")
    Observable<JsonObject> getFlowDetail(@Query("caseId") String caseId, @Query("flowId") String flowId,
                                         @Query("type") String type);

    /**
     * status is an int sent as decimal text, so 2 becomes status=2. caseId and flowId are strings,
     * as in the other flow calls.
     */
    @FormUrlEncoded
    @POST("api/case/updateFlowStatus")
    Observable<JsonObject> updateFlowStatus(@Field("caseId") String caseId, @Field("flowId") String flowId,
                                            @Field("status") int status);

    // ------------------------------------------------------------------ case variables

    /** All variables of a case. */
    @GET("api/case/getCaseAllVar")
    Observable<JsonObject> getCaseAllVar(@Query("caseId") String caseId);

    /** Variables of a case by type; data {list}. */
    @GET("api/case/getCaseVarList")
    Observable<JsonObject> getCaseVarList(@Query("type") String type, @Query("caseId") String caseId,
                                          @Query("varCode") String varCode);

    /** Same endpoint as {@link #getCaseVarList}. */
    @GET("api/case/getCaseVarList")
    Observable<JsonObject> getCaseVars(@Query("type") String type, @Query("caseId") String caseId,
                                       @Query("varCode") String varCode);

    /** Saves the values of a flow's variables (JSON array text) and deletes others (comma-separated ids). */
    @FormUrlEncoded
    @POST("api/case/saveCaseVarValues")
    Observable<JsonObject> saveCaseVarValues(@Field("caseId") String caseId,
                                             @Field("flowId") String flowId,
                                             @Field("values") String values,
                                             @Field("deleteIds") String deleteIds);

    /**
     * Changes one variable by its own caseVarId, whereas saveCaseVarValues saves a whole flow's
     * set. value is text whatever the variable's type, so the caller must format numbers and
     * dates.
     */
    @FormUrlEncoded
    @POST("api/case/updateCaseVar")
    Observable<JsonObject> updateCaseVar(@Field("caseVarId") String caseVarId, @Field("value") String value);

    /** Sets an address variable (picked on the map). */
    @FormUrlEncoded
    @POST("api/case/updateAddress")
    Observable<JsonElement> updateAddress(@Field("caseVarId") String caseVarId,
                                          @Field("isDefault") boolean isDefault,
                                          @Field("address") String address,
                                          @Field("latitude") double latitude,
                                          @Field("longitude") double longitude);

    // ------------------------------------------------------------------ people of a case

    /** Collaborators ({@code userType} "1") or notaries ("2") of a case. */
    @GET("api/case/getCaseUsers")
    Observable<JsonObject> getCaseUsers(@Query("caseId") String caseId, @Query("userType") String userType);

    /**
     * Details of one collaborator, keyed by cooperateUserId, the same field that setCaseUserApply
     * sends.
     */
    @GET("api/case/getCaseUserDetail")
    Observable<JsonObject> getCaseUserDetail(@Query("caseId") String caseId,
                                             @Query("cooperateUserId") String cooperateUserId);

    /** Users that can be added to a case. */
    @GET("api/case/searchUsers")
    Observable<JsonObject> searchUsers(@Query("caseId") String caseId, @Query("keyword") String keyword);

    /** Adds collaborators (comma-separated user ids). */
    @FormUrlEncoded
    @POST("api/case/addCooperators")
    Observable<JsonElement> addCooperators(@Field("caseId") String caseId, @Field("userIds") String userIds);

    /**
     * Takes userId off the case, with a reason. quitCase covers the current user leaving and names
     * its reason exitReason instead. The reply is a JsonElement.
     */
    @FormUrlEncoded
    @POST("api/case/removeCaseUser")
    Observable<JsonElement> removeCaseUser(@Field("caseId") String caseId, @Field("userId") String userId,
                                           @Field("reason") String reason);

    /** Adds ({@code delete} false) or removes a role of a case user. */
    @FormUrlEncoded
    @POST("api/case/updateCaseRole")
    Observable<JsonObject> updateCaseRole(@Field("delete") boolean delete, @Field("role") String role,
                                          @Field("id") String id);

    /** Whether a collaborator may apply ("1") or not ("0"). */
    @FormUrlEncoded
    @POST("api/case/setCaseUserApply")
    Observable<JsonObject> setCaseUserApply(@Field("caseId") String caseId,
                                            @Field("cooperateUserId") String cooperateUserId,
                                            @Field("apply") String apply);

    /**
     * notaryId comes before caseId in this signature, the reverse of most calls here. Both are
     * Strings, so swapped arguments compile. notaryId is also a field of verifySign, reverifySign
     * and confirmSign.
     */
    @FormUrlEncoded
    @POST("api/case/addNotaryStaff")
    Observable<JsonObject> addNotaryStaff(@Field("notaryId") String notaryId, @Field("caseId") String caseId);

    /** What a scanned notary QR code stands for. */
    @GET("api/case/checkNotaryQr")
    Observable<JsonObject> checkNotaryQr(@Query("content") String content);

    // ------------------------------------------------------------------ evidence

    /** Evidence of a case; data {evidList, total, caseName, caseNo}. */
    @GET("api/case/getEvidList")
    Observable<JsonObject> getEvidList(@Query("caseId") String caseId,
                                       @Query("groupId") String groupId,
                                       @Query("userId") String userId,
                                       @Query("createTime") String createTime,
                                       @Query("page") int page);

    /** Same endpoint as {@link #getEvidList}. */
    @GET("api/case/getEvidList")
    Observable<JsonObject> queryCaseEvidList(@Query("caseId") String caseId,
                                             @Query("groupId") String groupId,
                                             @Query("userId") String userId,
                                             @Query("createTime") String createTime,
                                             @Query("page") int page);

    /** Evidence of a case of one kind ({@code type}); data {evidList, total}. */
    @GET("api/case/getCaseEvidList")
    Observable<JsonObject> getCaseEvidList(@Query("caseId") String caseId, @Query("type") String type,
                                           @Query("page") int page);

    /** Same endpoint as {@link #getCaseEvidList(String, String, int)}. */
    @GET("api/case/getCaseEvidList")
    Observable<JsonObject> queryEvidList(@Query("caseId") String caseId, @Query("type") String type,
                                         @Query("page") int page);

    /** Evidence of one flow step, {@code status} "0" for all. */
    @GET("api/case/getFlowEvidList")
    Observable<JsonObject> getFlowEvidList(@Query("caseId") String caseId, @Query("flowId") String flowId,
                                           @Query("status") String status);

    /** Evidence groups of a case; data {groupList}. */
    @GET("api/case/getGroupList")
    Observable<JsonObject> getGroupList(@Query("caseId") String caseId);

    /** Moves evidence (comma-separated ids) into a group of its case. */
    @FormUrlEncoded
    @POST("api/case/updateEvidGroup")
    Observable<JsonObject> updateEvidGroup(@Field("evidIds") String evidIds, @Field("groupId") String groupId);

    /** Creators of a case's evidence; data {createUserList}. */
    @GET("api/case/getCreateUserList")
    Observable<JsonObject> getCreateUserList(@Query("caseId") String caseId);

    /** Creation dates of a case's evidence; data {createDateList}. */
    @GET("api/case/getCreateDateList")
    Observable<JsonObject> getCreateDateList(@Query("caseId") String caseId);

    /** Evidence categories (steps) of a flow. */
    @GET("api/case/getEvidCategories")
    Observable<JsonObject> getEvidCategories(@Query("caseId") String caseId, @Query("flowId") String flowId);

    /**
     * getEvid and getEvidDetail share this path, and both bind the data to EvidBean. getDetail
     * calls the different path getEvidDetail and returns a JsonObject.
     */
    @GET("api/case/getEvid")
    Observable<EvidBean> getEvid(@Query("evidId") String evidId);

    /** Same endpoint as {@link #getEvid}. */
    @GET("api/case/getEvid")
    Observable<EvidBean> getEvidDetail(@Query("evidId") String evidId);

    /** Evidence with its category list; data {detail, ...}. */
    @GET("api/case/getEvidDetail")
    Observable<JsonObject> getDetail(@Query("evidId") String evidId);

    /** Address of the evidence file (data: the URL text). */
    @GET("api/case/getEvidFileUrl")
    Observable<String> getEvidFileUrl(@Query("evidId") String evidId);

    /** Address of the evidence's thumbnail (data: the URL text). */
    @GET("api/case/getEvidThumb")
    Observable<String> getEvidThumb(@Query("evidId") String evidId);

    /** Where a piece of evidence was taken; data {mapType, latitude, longitude, ...}. */
    @GET("api/case/getTrack")
    Observable<JsonObject> getTrack(@Query("evidId") String evidId);

    /**
     * Sends one evidence id and its new name. The reply is a JsonElement, not necessarily an
     * object.
     */
    @FormUrlEncoded
    @POST("api/case/renameEvid")
    Observable<JsonElement> renameEvid(@Field("evidId") String evidId, @Field("evidName") String evidName);

    /**
     * Takes a single evidId, unlike updateRemark below, which accepts several ids joined by
     * commas.
     */
    @FormUrlEncoded
    @POST("api/case/updateCategory")
    Observable<JsonObject> updateCategory(@Field("evidId") String evidId, @Field("category") String category);

    /** Remark of evidence (comma-separated ids). */
    @FormUrlEncoded
    @POST("api/case/updateRemark")
    Observable<JsonObject> updateRemark(@Field("evidIds") String evidIds, @Field("remark") String remark);

    /** {@link #updateRemark} with an extra parameter. */
    @FormUrlEncoded
    @POST("api/case/updateRemark")
    Observable<JsonElement> updateRemarkWithParam(@Field("evidIds") String evidIds, @Field("remark") String remark,
                                                  @Field("param") String param);

    /** New order of evidence; body {caseId, evidList:[...]}. */
    @POST("api/case/updateEvidRank")
    Observable<JsonObject> updateEvidRank(@Body JsonObject body);

    /** Deletes evidence; body {evidIds...}. */
    @POST("api/case/deleteEvids")
    Observable<JsonObject> deleteEvids(@Body JsonObject body);

    /** Deletes evidence of several cases; body {evidList:[{caseId, evidIds}]}. */
    @POST("api/case/batchDeleteEvid")
    Observable<JsonObject> batchDeleteEvid(@Body JsonObject body);

    /**
     * Needs both ids: screenshotId picks the screenshot, and evidId the evidence it belongs to.
     */
    @FormUrlEncoded
    @POST("api/case/deleteScreenshot")
    Observable<JsonObject> deleteScreenshot(@Field("evidId") String evidId, @Field("screenshotId") String screenshotId);

    /** One slice of an evidence file (slices numbered from 0). */
    @Multipart
    @POST("api/case/uploadEvidFile")
    Observable<JsonObject> uploadEvidFile(@Part("evidId") String evidId,
                                          @Part("fileName") String fileName,
                                          @Part("fileMd5") String fileMd5,
                                          @Part("sliceIndex") int sliceIndex,
                                          @Part("sliceCount") int sliceCount,
                                          @Part MultipartBody.Part file);

    /** Evidence taken offline; body {evidList:[...], appName}. */
    @POST("api/case/uploadOfflineEvids")
    Observable<JsonObject> uploadOfflineEvids(@Body JsonObject body);

    /** Registers a photo taken for a case; the reply envelope says whether it was accepted. */
    @FormUrlEncoded
    @POST("api/case/uploadPhoto")
    Observable<ResponseBody<JsonObject>> uploadPhoto(@Field("md5") String md5,
                                                     @Field("time") String time,
                                                     @Field("mapType") int mapType,
                                                     @Field("name") String name,
                                                     @Field("lat") double lat,
                                                     @Field("lon") double lon,
                                                     @Field("addr") String addr,
                                                     @Field("caseId") String caseId,
                                                     @Field("mainUserId") String mainUserId,
                                                     @Field("sonUserId") String sonUserId,
                                                     @Field("caseOrgId") String caseOrgId,
                                                     @Field("flowId") String flowId,
                                                     @Field("type") int type);

    /** Registers a recorded video. */
    @FormUrlEncoded
    @POST("api/case/saveVideoEvidence")
    Observable<ResponseBody<JsonObject>> saveVideoEvidence(@Field("startTime") long startTime,
                                                           @Field("endTime") long endTime,
                                                           @Field("fileSize") long fileSize,
                                                           @Field("evidName") String evidName,
                                                           @Field("fileMd5") String fileMd5,
                                                           @Field("longitude") double longitude,
                                                           @Field("latitude") double latitude,
                                                           @Field("address") String address,
                                                           @Field("caseId") String caseId,
                                                           @Field("groupId") String groupId,
                                                           @Field("orgId") String orgId,
                                                           @Field("flowId") String flowId);

    /** Confirms an uploaded live recording. */
    @FormUrlEncoded
    @POST("api/case/submitEvidence")
    Observable<ResponseBody<JsonObject>> submitEvidence(@Field("fileId") String fileId, @Field("fileMd5") String fileMd5);

    /** Key and storage settings for a live recording. */
    @GET("api/case/getSecretKey")
    Observable<SecretKeyBean> getSecretKey(@Query("longitude") double longitude,
                                           @Query("latitude") double latitude,
                                           @Query("address") String address,
                                           @Query("orgId") String orgId);

    /** Limits of video recording (length, count ...). */
    @GET("api/case/getRecordingConfig")
    Observable<JsonObject> getRecordingConfig();

    /** A file from the server or its storage, streamed. */
    @Streaming
    @GET
    Observable<okhttp3.ResponseBody> downloadFile(@Url String url);

    /** One stored file of an evidence item (the counterpart of uploadEvidFile), streamed. */
    @Streaming
    @GET("api/case/downloadEvidFile")
    Observable<okhttp3.ResponseBody> downloadEvidFile(@Query("evidId") String evidId,
                                                      @Query("fileName") String fileName);

    // ------------------------------------------------------------------ live push

    @GET("api/case/getPushUrl")
    Observable<PushUrlBean> getPushUrl(@Query("caseId") String caseId,
                                       @Query("mainUserId") String mainUserId,
                                       @Query("sonUserId") String sonUserId,
                                       @Query("resolution") String resolution,
                                       @Query("longitude") double longitude,
                                       @Query("latitude") double latitude,
                                       @Query("address") String address,
                                       @Query("groupId") String groupId,
                                       @Query("orgId") String orgId,
                                       @Query("flowId") String flowId);

    /**
     * startLive and stopLive send the same single field. A stream started here is ended by passing
     * its streamId to stopLive.
     */
    @FormUrlEncoded
    @POST("api/case/startLive")
    Observable<JsonObject> startLive(@Field("streamId") String streamId);

    /**
     * The streamId is the only thing that identifies the stream, so the value used for startLive
     * must be kept until this call.
     */
    @FormUrlEncoded
    @POST("api/case/stopLive")
    Observable<JsonObject> stopLive(@Field("streamId") String streamId);

    // ------------------------------------------------------------------ seals (NFC signs)

    /** Seals of an old case; data {signList}. */
    @GET("api/case/getCaseSigns")
    Observable<JsonObject> getCaseSigns(@Query("caseId") String caseId,
                                        @Query("caseVarId") String caseVarId,
                                        @Query("status") String status,
                                        @Query("keyword") String keyword);

    /** Seals of a case. */
    @GET("api/case/getSignList")
    Observable<List<NfcBean>> getSignList(@Query("caseId") String caseId);

    /** Seals bound to a case variable. */
    @GET("api/case/getSigns")
    Observable<List<NfcBean>> getSigns(@Query("caseVarId") String caseVarId);

    /**
     * Keyed by caseSignId, a separate field from saveSignInput's signId and from getSigns'
     * caseVarId.
     */
    @GET("api/case/getSignDetail")
    Observable<SignDetailBean> getSignDetail(@Query("caseSignId") String caseSignId);

    /** Binds ({@code operate} "1") or rebinds ("2") a seal typed in by hand. */
    @FormUrlEncoded
    @POST("api/case/saveSignInput")
    Observable<JsonObject> saveSignInput(@Field("caseId") String caseId,
                                         @Field("outerCode") String outerCode,
                                         @Field("innerCode") String innerCode,
                                         @Field("caseVarId") String caseVarId,
                                         @Field("signId") String signId,
                                         @Field("remark") String remark,
                                         @Field("operate") String operate,
                                         @Field("address") String address,
                                         @Field("longitude") double longitude,
                                         @Field("latitude") double latitude);

    /**
     * verifySign, reverifySign and confirmSign take the same eight fields in the same order and
     * differ only in path. Here latitude comes before longitude, while saveSignInput takes
     * longitude first. Both are doubles, so swapped arguments compile without error and send each
     * coordinate under the other's name.
     */
    @FormUrlEncoded
    @POST("api/case/verifySign")
    Observable<JsonObject> verifySign(@Field("caseId") String caseId,
                                      @Field("innerCode") String innerCode,
                                      @Field("outerCode") String outerCode,
                                      @Field("position") String position,
                                      @Field("latitude") double latitude,
                                      @Field("longitude") double longitude,
                                      @Field("userType") String userType,
                                      @Field("notaryId") String notaryId);

    /**
     * The same fields and order as verifySign, sent to its own path.
     */
    @FormUrlEncoded
    @POST("api/case/reverifySign")
    Observable<JsonObject> reverifySign(@Field("caseId") String caseId,
                                        @Field("innerCode") String innerCode,
                                        @Field("outerCode") String outerCode,
                                        @Field("position") String position,
                                        @Field("latitude") double latitude,
                                        @Field("longitude") double longitude,
                                        @Field("userType") String userType,
                                        @Field("notaryId") String notaryId);

    /**
     * The same fields and order as verifySign. userType and notaryId are ordinary fields, so a
     * null notaryId is simply left out of the form.
     */
    @FormUrlEncoded
    @POST("api/case/confirmSign")
    Observable<JsonObject> confirmSign(@Field("caseId") String caseId,
                                       @Field("innerCode") String innerCode,
                                       @Field("outerCode") String outerCode,
                                       @Field("position") String position,
                                       @Field("latitude") double latitude,
                                       @Field("longitude") double longitude,
                                       @Field("userType") String userType,
                                       @Field("notaryId") String notaryId);

    // ------------------------------------------------------------------ related cases and orders

    @GET("api/case/listRelatedCases")
    Observable<List<CaseBean>> listRelatedCases(@Query("caseId") String caseId, @Query("type") int type);

    /**
     * type is an int here, as in listRelatedCases and relateCases. The variable filters varName,
     * varCode and varType and the scheduleTime filter are optional strings, and passing null
     * leaves each one out.
     */
    @GET("api/case/searchRelatedCases")
    Observable<JsonObject> searchRelatedCases(@Query("caseId") String caseId,
                                              @Query("orgId") String orgId,
                                              @Query("value") String value,
                                              @Query("varName") String varName,
                                              @Query("varCode") String varCode,
                                              @Query("varType") String varType,
                                              @Query("scheduleTime") String scheduleTime,
                                              @Query("type") int type);

    /**
     * relateCaseId is the other case's id. Its undo, cancelCaseRelation, takes a caseRelationId
     * instead, which is a different field.
     */
    @FormUrlEncoded
    @POST("api/case/relateCases")
    Observable<JsonObject> relateCases(@Field("caseId") String caseId, @Field("relateCaseId") String relateCaseId,
                                       @Field("type") int type);

    /**
     * Sends caseRelationId, not the related case's id that relateCases took.
     */
    @FormUrlEncoded
    @POST("api/case/cancelCaseRelation")
    Observable<JsonObject> cancelCaseRelation(@Field("caseId") String caseId,
                                              @Field("caseRelationId") String caseRelationId);

    /** How orders may be related to the case; data {caseRelationOrderType, ...}. */
    @GET("api/case/getRelatedOrderType")
    Observable<JsonObject> getRelatedOrderType(@Query("caseId") String caseId);

    /** Relates ({@code operate} "1") or unrelates ("2") an order. */
    @FormUrlEncoded
    @POST("api/case/changeRelatedOrder")
    Observable<JsonObject> changeRelatedOrder(@Field("caseId") String caseId, @Field("orderId") String orderId,
                                              @Field("operate") String operate, @Field("tipType") int tipType);

    /** Orders to choose for a new case; data {chooseSceneOrderVos}. */
    @GET("api/case/queryOrders")
    Observable<JsonObject> queryOrders(@Query("orderNo") String orderNo, @Query("page") int page);

    // ------------------------------------------------------------------ remote orders and interviews

    /** Remote notarisation orders; data {rows, ...}. */
    @GET("api/case/getRemoteOrders")
    Observable<JsonObject> getRemoteOrders(@Query("searchCondition") String searchCondition, @Query("page") int page);

    /**
     * Bound to RemoteOrderDetailBean by orderNo; getNotaryCheckDetail below returns the same bean
     * type from another path.
     */
    @GET("api/case/getOrderDetail")
    Observable<RemoteOrderDetailBean> getOrderDetail(@Query("orderNo") String orderNo);

    /**
     * The same parameter and bean type as getOrderDetail, from a different path.
     */
    @GET("api/case/getNotaryCheckDetail")
    Observable<RemoteOrderDetailBean> getNotaryCheckDetail(@Query("orderNo") String orderNo);

    /** Consultation interviews by licence number or task source. */
    @GET("api/case/getConsultInterviews")
    Observable<JsonObject> getConsultInterviews(@Query("page") int page, @Query("licenseNo") String licenseNo,
                                                @Query("taskSource") String taskSource);

    /** Opinions on an order; body [{...}]. */
    @POST("api/case/saveOpinion")
    Observable<JsonObject> saveOpinion(@Body JsonArray body);

    /**
     * Sends one opinion as a JSON object body, while saveOpinion takes an array. Neither call is
     * form-encoded.
     */
    @POST("api/case/addOpinion")
    Observable<JsonObject> addOpinion(@Body JsonObject body);

    /**
     * Keyed by orderId, while addAppointment and addInterviewNow identify the order by orderNum.
     * The data is a list bound to InterviewBean.
     */
    @GET("api/case/getInterviews")
    Observable<List<InterviewBean>> getInterviews(@Query("orderId") String orderId);

    /**
     * Returns the raw JsonArray. interviewerIds in the appointment calls is one text field, so
     * several chosen interviewers must be joined into one string before sending.
     */
    @GET("api/case/getInterviewers")
    Observable<JsonArray> getInterviewers(@Query("orderId") String orderId);

    /**
     * interviewId is a String here but a long in cancelInterview, so callers convert between the
     * two.
     */
    @GET("api/case/getAppointment")
    Observable<JsonObject> getAppointment(@Query("interviewId") String interviewId);

    /**
     * appointmentTime and interviewerIds are plain text. Their format is left to the caller and
     * the server; nothing here checks it.
     */
    @FormUrlEncoded
    @POST("api/case/addAppointment")
    Observable<JsonObject> addAppointment(@Field("orderNum") String orderNum,
                                          @Field("interviewerIds") String interviewerIds,
                                          @Field("appointmentTime") String appointmentTime,
                                          @Field("remark") String remark);

    /**
     * The same fields as addAppointment, but keyed by interviewId rather than orderNum.
     */
    @FormUrlEncoded
    @POST("api/case/updateAppointment")
    Observable<JsonObject> updateAppointment(@Field("interviewId") String interviewId,
                                             @Field("interviewerIds") String interviewerIds,
                                             @Field("appointmentTime") String appointmentTime,
                                             @Field("remark") String remark);

    /** An interview that starts now. */
    @FormUrlEncoded
    @POST("api/case/addInterviewNow")
    Observable<JsonObject> addInterviewNow(@Field("orderNum") String orderNum,
                                           @Field("interviewerIds") String interviewerIds);

    /**
     * interviewId is a long sent as decimal text, so 1024 becomes interviewId=1024.
     */
    @FormUrlEncoded
    @POST("api/case/cancelInterview")
    Observable<JsonObject> cancelInterview(@Field("interviewId") long interviewId);

    // ------------------------------------------------------------------ call recording

    /** The user's state of the call-recording function (e.g. "C02"). */
    @GET("api/case/getCallNumberStatus")
    Observable<String> getCallNumberStatus();

    /** Function code of call recording. */
    @GET("api/case/getFunctionCode")
    Observable<String> getFunctionCode();

    /** The user's bound calling numbers. */
    @GET("api/case/getCallingNumbers")
    Observable<JsonArray> getCallingNumbers();

    /**
     * Sends one number as text; getCallingNumbers above lists the bound ones.
     */
    @FormUrlEncoded
    @POST("api/case/setMainCallingNumber")
    Observable<JsonObject> setMainCallingNumber(@Field("callNumber") String callNumber);

    /** Sends a binding code to a phone; codes 5 (already bound) and 6 (sent) come in the envelope. */
    @FormUrlEncoded
    @POST("api/case/sendCallingNumberCode")
    Observable<ResponseBody<JsonObject>> sendCallingNumberCode(@Field("phone") String phone);

    /** Binds a phone with its code; code 5 means bound, 3 a wrong code. */
    @FormUrlEncoded
    @POST("api/case/checkCallingNumber")
    Observable<ResponseBody<JsonObject>> checkCallingNumber(@Field("phone") String phone, @Field("code") String code);

    /** Opens call recording for a call; code 5 carries the relay number to dial in data.appCallPhone. */
    @FormUrlEncoded
    @POST("api/case/applyCallRecord")
    Observable<ResponseBody<JsonObject>> applyCallRecord(@Field("callPhone") String callPhone,
                                                         @Field("calledNumber") String calledNumber,
                                                         @Field("flowId") String flowId);

    /**
     * Returns only the data, so the reply code is not visible to the caller. applyCallRecord, by
     * contrast, keeps the envelope to read codes 5 and others. type, caseId and groupId are sent
     * here in addition to its fields.
     */
    @FormUrlEncoded
    @POST("api/case/requestCallRecord")
    Observable<JsonObject> requestCallRecord(@Field("callPhone") String callPhone,
                                             @Field("calledNumber") String calledNumber,
                                             @Field("type") String type,
                                             @Field("caseId") String caseId,
                                             @Field("groupId") String groupId,
                                             @Field("flowId") String flowId);

    /**
     * The same call, case, group and flow fields as requestCallRecord, without type.
     */
    @FormUrlEncoded
    @POST("api/case/startRecording")
    Observable<JsonObject> startRecording(@Field("callPhone") String callPhone,
                                          @Field("calledNumber") String calledNumber,
                                          @Field("caseId") String caseId,
                                          @Field("groupId") String groupId,
                                          @Field("flowId") String flowId);

    /**
     * Looks up a recording by sessionId; no other call in this interface takes that field.
     */
    @GET("api/case/getCallRecordResult")
    Observable<JsonObject> getCallRecordResult(@Query("sessionId") String sessionId);

    /** The user's recorded calls; data {recordList}. */
    @GET("api/case/getCallRecords")
    Observable<JsonObject> getCallRecords();
}

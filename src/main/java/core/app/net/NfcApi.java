/*
 * Declares the notary-side server calls as a Retrofit interface whose implementation
 * HttpClient.create builds. Each method's return type decides how the reply is decoded:
 * ResponseBody<X> gets the whole envelope, any other type receives only the data, and a non-zero
 * code surfaces as an error instead. JsonObject, JsonArray and JsonElement returns leave the data
 * as raw JSON for the caller to read with ResponseObserver's helpers. Nothing is sent until the
 * returned Observable is subscribed, usually through applySchedulers and a ResponseObserver.
 */
package core.app.net;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.telrevex.http.ResponseBody;
import com.telrevex.pro.bean.CaseBean;
import com.telrevex.pro.bean.DemolitionPersonBean;
import com.telrevex.pro.bean.NotaryBean;
import com.telrevex.pro.bean.OrderConfigBean;
import com.telrevex.pro.bean.PersonBean;
import com.telrevex.pro.bean.PresenceRecordDetailBean;
import com.telrevex.pro.bean.SiteRecordBean;

import java.util.List;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Notary-side endpoints: orders (accept, transfer, people, roles, notaries), on-site presence
 * records, evidence audit and flow completion, seal abandonment, meeting rooms, materials and the
 * notary's own QR code and job.
 *
 * <p>Paths: {@code api/nfc/<name>} relative to {@link HttpClient#getBaseUrl()}; reads are GET,
 * changes form POSTs, JSON bodies POSTed as JSON.
 */
public interface NfcApi {

    // ------------------------------------------------------------------ orders

    /** Orders of a type and search; data {rows/list, total}. */
    @GET("api/nfc/getOrders")
    Observable<JsonObject> getOrders(@Query("orderType") String orderType,
                                     @Query("searchType") String searchType,
                                     @Query("searchText") String searchText,
                                     @Query("page") int page);

    /**
     * Only the data is returned, decoded as OrderConfigBean.Order; a reply without data reaches
     * ResponseObserver as a success with null.
     */
    @GET("api/nfc/getOrderDetail")
    Observable<OrderConfigBean.Order> getOrderDetail(@Query("orderId") long orderId);

    /** Cases of an order. */
    @GET("api/nfc/getOrderCases")
    Observable<List<CaseBean>> getOrderCases(@Query("orderId") long orderId);

    /**
     * JsonElement accepts data of any JSON shape, object, array or primitive, so the caller need
     * not know what the server sends back.
     */
    @FormUrlEncoded
    @POST("api/nfc/accept")
    Observable<JsonElement> accept(@Field("orderId") long orderId);

    /** Notaries an order can be transferred to. */
    @GET("api/nfc/getNotaryList")
    Observable<List<NotaryBean>> getNotaryList(@Query("orderId") long orderId);

    /**
     * Both values go as form fields; Retrofit leaves out a field whose value is null, so a null
     * notaryId sends only orderId.
     */
    @FormUrlEncoded
    @POST("api/nfc/transfer")
    Observable<JsonElement> transfer(@Field("orderId") long orderId, @Field("notaryId") String notaryId);

    /**
     * expireDate is passed through as given; its format is whatever the caller builds.
     */
    @FormUrlEncoded
    @POST("api/nfc/updateExpireDate")
    Observable<JsonElement> updateExpireDate(@Field("orderId") long orderId, @Field("expireDate") String expireDate);

    /**
     * orderId is a long here but text in getOrderRoles and getOrderPersons; both end up as the
     * same decimal digits in the query string.
     */
    @GET("api/nfc/getOrderNotaries")
    Observable<List<PersonBean>> getOrderNotaries(@Query("orderId") long orderId);

    /**
     * Same two form fields as transfer, sent to a different path.
     */
    @FormUrlEncoded
    @POST("api/nfc/addOrderNotary")
    Observable<JsonElement> addOrderNotary(@Field("orderId") long orderId, @Field("notaryId") String notaryId);

    /** Role catalogue of an order and how many people lack real-name checks; whole envelope. */
    @GET("api/nfc/getOrderRoles")
    Observable<ResponseBody<JsonObject>> getOrderRoles(@Query("orderId") String orderId);

    /** A page of people of an order; data {rows, total}. */
    @GET("api/nfc/getOrderPersons")
    Observable<JsonObject> getOrderPersons(@Query("orderId") String orderId,
                                           @Query("page") int page,
                                           @Query("pageSize") int pageSize);

    /** People of a demolition business (order side). */
    @GET("api/nfc/getOrderPersonList")
    Observable<List<DemolitionPersonBean>> getOrderPersons(@Query("businessId") String businessId);

    /** People of a demolition business (case side). */
    @GET("api/nfc/getCasePersons")
    Observable<List<DemolitionPersonBean>> getCasePersons(@Query("businessId") String businessId);

    /** Users that can be added to an order. */
    @GET("api/nfc/getOrderUsers")
    Observable<List<PersonBean>> getOrderUsers(@Query("orderNum") String orderNum, @Query("condition") String condition);

    /**
     * Keyed by orderNum, not orderId, like the other cooperator calls below.
     */
    @FormUrlEncoded
    @POST("api/nfc/addOrderCooperator")
    Observable<JsonElement> addOrderCooperator(@Field("orderNum") String orderNum, @Field("userId") String userId);

    /**
     * Three fields identify the cooperator link to remove; any that is null is left out of the
     * form.
     */
    @FormUrlEncoded
    @POST("api/nfc/removeOrderCooperator")
    Observable<JsonElement> removeOrderCooperator(@Field("orderNum") String orderNum,
                                                  @Field("notaryId") String notaryId,
                                                  @Field("cooperateUserId") String cooperateUserId);

    /**
     * apply is sent as the given text; the reply data is read as a JSON object.
     */
    @FormUrlEncoded
    @POST("api/nfc/setOrderCooperatorApply")
    Observable<JsonObject> setOrderCooperatorApply(@Field("orderNum") String orderNum,
                                                   @Field("notaryId") String notaryId,
                                                   @Field("cooperateUserId") String cooperateUserId,
                                                   @Field("apply") String apply);

    /** Adds ({@code delete} false) or removes a role of an order person. */
    @FormUrlEncoded
    @POST("api/nfc/updatePersonRole")
    Observable<JsonObject> updatePersonRole(@Field("id") String id,
                                            @Field("role") String role,
                                            @Field("delete") boolean delete,
                                            @Field("notaryId") String notaryId);

    /** A person leaves an order. */
    @FormUrlEncoded
    @POST("api/nfc/exitCase")
    Observable<JsonElement> exitCase(@Field("orderNum") String orderNum,
                                     @Field("notaryId") String notaryId,
                                     @Field("id") String id);

    // ------------------------------------------------------------------ presence (on-site people)

    @FormUrlEncoded
    @POST("api/nfc/addCasePresence")
    Observable<JsonObject> addCasePresence(@Field("caseId") String caseId, @Field("name") String name,
                                           @Field("phone") String phone);

    /**
     * The order counterpart of addCasePresence: the same name and phone fields, keyed by orderId
     * instead of caseId.
     */
    @FormUrlEncoded
    @POST("api/nfc/addOrderPresence")
    Observable<JsonObject> addOrderPresence(@Field("orderId") String orderId, @Field("name") String name,
                                            @Field("phone") String phone);

    /**
     * Presence records are addressed by a long id here and in deletePresence, unlike the text ids
     * the add calls take.
     */
    @FormUrlEncoded
    @POST("api/nfc/updatePresence")
    Observable<JsonObject> updatePresence(@Field("id") long id, @Field("name") String name,
                                          @Field("phone") String phone);

    /**
     * A single form field; the data comes back as a JSON object.
     */
    @FormUrlEncoded
    @POST("api/nfc/deletePresence")
    Observable<JsonObject> deletePresence(@Field("id") long id);

    @GET("api/nfc/getPreviewDetail")
    Observable<PresenceRecordDetailBean> getPreviewDetail(@Query("flowId") String flowId, @Query("caseId") String caseId);

    /**
     * Same result type as getPreviewDetail, addressed by flowId alone.
     */
    @GET("api/nfc/getRecordDetail")
    Observable<PresenceRecordDetailBean> getRecordDetail(@Query("flowId") String flowId);

    /**
     * Signs on-site records for one person: {@code ids} are the comma-separated sign ids of the
     * person, {@code signStatus} 1 signed (with the uploaded signature picture) or 0 refused (with
     * the reason).
     */
    @FormUrlEncoded
    @POST("api/nfc/signSceneRecord")
    Observable<JsonObject> signSceneRecord(@Field("ids") String ids,
                                           @Field("signStatus") int signStatus,
                                           @Field("signPic") String signPic,
                                           @Field("rejectReason") String rejectReason);

    /** Batch on-site signing records; body the search conditions. */
    @POST("api/nfc/getSiteRecords")
    Observable<List<SiteRecordBean>> getSiteRecords(@Body JsonObject conditions);

    /**
     * Form POST with the same flowId and caseId pair that getPreviewDetail takes as query values.
     */
    @FormUrlEncoded
    @POST("api/nfc/generateSceneLog")
    Observable<JsonObject> generateSceneLog(@Field("flowId") String flowId, @Field("caseId") String caseId);

    // ------------------------------------------------------------------ case work of the notary

    /** Passes or rejects evidence (comma-separated ids) of a case. */
    @FormUrlEncoded
    @POST("api/nfc/auditEvid")
    Observable<JsonObject> auditEvid(@Field("caseId") String caseId,
                                     @Field("evidIds") String evidIds,
                                     @Field("type") int type,
                                     @Field("notaryId") String notaryId,
                                     @Field("isPass") boolean isPass,
                                     @Field("unPassReason") String unPassReason);

    /**
     * A GET with three query values; finishFlow takes the same three as form fields.
     */
    @GET("api/nfc/getFinishInfo")
    Observable<JsonObject> getFinishInfo(@Query("caseId") String caseId, @Query("flowId") String flowId,
                                         @Query("notaryId") String notaryId);

    /**
     * The three ids go as form fields; the reply data is read as a JSON object.
     */
    @FormUrlEncoded
    @POST("api/nfc/finishFlow")
    Observable<JsonObject> finishFlow(@Field("caseId") String caseId, @Field("flowId") String flowId,
                                      @Field("notaryId") String notaryId);

    /** The notary withdraws from a case. */
    @FormUrlEncoded
    @POST("api/nfc/withdraw")
    Observable<JsonObject> withdraw(@Field("caseId") String caseId, @Field("notaryId") String notaryId,
                                    @Field("type") int type);

    /**
     * type is an int sent as its decimal text; Retrofit turns every form value into text with
     * toString.
     */
    @FormUrlEncoded
    @POST("api/nfc/abandonSign")
    Observable<JsonObject> abandonSign(@Field("id") String id,
                                       @Field("innerCode") String innerCode,
                                       @Field("type") int type,
                                       @Field("notaryId") String notaryId);

    /** Materials of an order; body {materialsList:[...]}; data the saved materials. */
    @POST("api/nfc/uploadMaterials")
    Observable<JsonArray> uploadMaterials(@Body JsonObject body);

    // ------------------------------------------------------------------ meetings

    @FormUrlEncoded
    @POST("api/nfc/createRoom")
    Observable<JsonObject> createRoom(@Field("interviewId") String interviewId);

    /**
     * meetingType is an int sent as decimal text; the other three values are sent as given.
     */
    @FormUrlEncoded
    @POST("api/nfc/createRoomForOrder")
    Observable<JsonObject> createRoomForOrder(@Field("orderNo") String orderNo,
                                             @Field("productNo") String productNo,
                                             @Field("meetingType") int meetingType,
                                             @Field("interviewId") String interviewId);

    /**
     * roomMemberId is a long; data of any JSON shape is accepted.
     */
    @FormUrlEncoded
    @POST("api/nfc/reportMeetingCreated")
    Observable<JsonElement> reportMeetingCreated(@Field("roomMemberId") long roomMemberId);

    /**
     * roomId is an int here and in dissolveRoom, so ids above Integer.MAX_VALUE cannot be passed.
     */
    @FormUrlEncoded
    @POST("api/nfc/startRecord")
    Observable<JsonObject> startRecord(@Field("roomId") int roomId);

    /**
     * interviewId goes with the room id; a null one is left out of the form.
     */
    @FormUrlEncoded
    @POST("api/nfc/dissolveRoom")
    Observable<JsonObject> dissolveRoom(@Field("roomId") int roomId, @Field("interviewId") String interviewId);

    // ------------------------------------------------------------------ the notary

    /** The notary's QR code (for being added to cases). */
    @GET("api/nfc/getQrCode")
    Observable<JsonObject> getQrCode();

    /**
     * Form POST with one int field; the data is read as a JSON object.
     */
    @FormUrlEncoded
    @POST("api/nfc/updateNotaryJob")
    Observable<JsonObject> updateNotaryJob(@Field("job") int job);
}

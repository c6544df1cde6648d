/*
 * Retrofit declarations. Each method maps to one HTTP call and returns an RxJava Observable that
 * sends the request on every subscription and emits the decoded answer once. Form fields and query
 * values are sent as text, so an int 1 and a String "1" are identical on the wire, and a boolean
 * is sent as true or false. A null field or query argument is skipped entirely. Answers are
 * decoded into the declared type: a bean or list, a ResponseBody wrapper, or a raw Gson JsonObject
 * or JsonElement whose keys the caller reads by name.
 */
package core.app.net;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.telrevex.http.ResponseBody;
import com.telrevex.pro.bean.HomeSortMenuBean;
import com.telrevex.pro.bean.HomeStatisticsBean;
import com.telrevex.pro.bean.NotaryCaseUserInfo;
import com.telrevex.pro.bean.OrgListBean;
import com.telrevex.pro.bean.UserBean;
import com.telrevex.service.bean.ClientBean;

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

/**
 * General app endpoints: login and registration, organisations of the user, dictionary data,
 * verification codes, home page data, messages, QR codes, face check, uploads, sub-accounts and
 * recharge.
 *
 * <p>Paths: {@code api/app/<name>} relative to {@link HttpClient#getBaseUrl()}; reads are GET,
 * changes form POSTs, JSON bodies POSTed as JSON, files multipart. Methods that share a path are
 * one endpoint called under two names.
 */
public interface ApiService {

    // ------------------------------------------------------------------ login and registration

    /** Account login; {@code force} takes over a session open on another device (code -1000 asks). */
    @FormUrlEncoded
    @POST("api/app/login")
    Observable<UserBean> login(@Field("account") String account,
                               @Field("password") String password,
                               @Field("force") boolean force);

    /** Login of a user type (2 person, 4 organisation) with an optional invite code. */
    @FormUrlEncoded
    @POST("api/app/login")
    Observable<UserBean> login(@Field("account") String account,
                               @Field("password") String password,
                               @Field("type") int type,
                               @Field("inviteCode") String inviteCode);

    /** Login behind a picture code (after repeated failures); code 6 carries the user to confirm. */
    @FormUrlEncoded
    @POST("api/app/login")
    Observable<UserBean> login(@Field("account") String account,
                               @Field("password") String password,
                               @Field("type") int type,
                               @Field("inviteCode") String inviteCode,
                               @Field("imageCodeKey") String imageCodeKey,
                               @Field("imageCode") String imageCode);

    /** Which login levels an account has. */
    @GET("api/app/getUserLevel")
    Observable<JsonObject> getUserLevel(@Query("type") int type, @Query("account") String account);

    /**
     * A plain GET with the phone as the only query value; the answer is read as a raw JsonObject.
     */
    @GET("api/app/checkRegister")
    Observable<JsonObject> checkRegister(@Query("phone") String phone);

    /**
     * Sends all six fields in one form; a null argument leaves that field out of the form.
     */
    @FormUrlEncoded
    @POST("api/app/registerOrg")
    Observable<JsonElement> registerOrg(@Field("account") String account,
                                        @Field("password") String password,
                                        @Field("email") String email,
                                        @Field("notaryId") String notaryId,
                                        @Field("inviteCode") String inviteCode,
                                        @Field("code") String code);

    /**
     * JsonElement rather than JsonObject lets the answer be any JSON value, not only an object.
     */
    @FormUrlEncoded
    @POST("api/app/sendEmailCode")
    Observable<JsonElement> sendEmailCode(@Field("email") String email);

    /** Activates an account (status 2) with the SMS code and a new password. */
    @FormUrlEncoded
    @POST("api/app/activateAccount")
    Observable<JsonElement> activateAccount(@Field("userId") String userId,
                                            @Field("mobile") String mobile,
                                            @Field("code") String code,
                                            @Field("password") String password);

    /** Notary offices of a city. */
    @GET("api/app/getOrgList")
    Observable<OrgListBean> getOrgList(@Query("cityId") String cityId);

    /** Organisations (clients) the signed-in user can switch to. */
    @GET("api/app/getClients")
    Observable<List<ClientBean>> getClients();

    /** Switches the user to another organisation; data {token} (a new token, if any). */
    @FormUrlEncoded
    @POST("api/app/switchClient")
    Observable<JsonObject> switchClient(@Field("clientId") String clientId);

    /** Dictionary data of a type, cached by the app. */
    @GET("api/app/getAllData")
    Observable<JsonObject> getAllData(@Query("type") int type);

    // ------------------------------------------------------------------ codes and passwords

    /** A picture code; data {imageCodeKey, imgUrl}. */
    @GET("api/app/fetchImageCode")
    Observable<JsonObject> fetchImageCode();

    /**
     * The imageCodeKey comes from fetchImageCode and is sent together with the characters the user
     * read off that picture.
     */
    @FormUrlEncoded
    @POST("api/app/sendSmsCode")
    Observable<JsonElement> sendSmsCode(@Field("mobile") String mobile,
                                        @Field("imageCodeKey") String imageCodeKey,
                                        @Field("imageCode") String imageCode);

    /**
     * The same image-code pairing as sendSmsCode, but the number goes in a field named phone
     * rather than mobile.
     */
    @FormUrlEncoded
    @POST("api/app/sendForgetPswCode")
    Observable<JsonElement> sendForgetPswCode(@Field("phone") String phone,
                                              @Field("imageCodeKey") String imageCodeKey,
                                              @Field("imageCode") String imageCode);

    /**
     * Sends only the phone and the code; this request carries no new password.
     */
    @FormUrlEncoded
    @POST("api/app/forgetPassword")
    Observable<JsonObject> forgetPassword(@Field("phone") String phone, @Field("code") String code);

    /**
     * The same image-code pairing as sendSmsCode, plus the account and the phone.
     */
    @FormUrlEncoded
    @POST("api/app/sendOrgResetCode")
    Observable<JsonElement> sendOrgResetCode(@Field("account") String account,
                                             @Field("phone") String phone,
                                             @Field("imageCodeKey") String imageCodeKey,
                                             @Field("imageCode") String imageCode);

    /**
     * Sends the new password in the same form as the account, phone and received code.
     */
    @FormUrlEncoded
    @POST("api/app/resetOrgPassword")
    Observable<JsonObject> resetOrgPassword(@Field("account") String account,
                                            @Field("phone") String phone,
                                            @Field("code") String code,
                                            @Field("password") String password);

    /** New contact person and phone of the account, confirmed with the password and a code. */
    @FormUrlEncoded
    @POST("api/app/changeContact")
    Observable<JsonElement> changeContact(@Field("contactName") String contactName,
                                          @Field("password") String password,
                                          @Field("contact") String contact,
                                          @Field("code") String code);

    // ------------------------------------------------------------------ home page

    /** Today's accepted, issued and compensation numbers; body {userId, applicationClientId, notaryOfficeId}. */
    @POST("api/app/getStatistics")
    Observable<ResponseBody<HomeStatisticsBean>> getStatistics(@Body JsonObject params);

    /** Statistics of the business tab. */
    @POST("api/app/getHomeStatistics")
    Observable<HomeStatisticsBean> getHomeStatistics(@Body JsonObject params);

    /**
     * Both ids are sent as query values; a null one is left out of the URL.
     */
    @GET("api/app/getHomeMenus")
    Observable<ResponseBody<List<HomeSortMenuBean>>> getHomeMenus(@Query("userId") String userId,
                                                                  @Query("applicationId") String applicationId);

    /** Banners; body {applicationId}. */
    @POST("api/app/getBanners")
    Observable<JsonObject> getBanners(@Body JsonObject params);

    /**
     * The JsonObject is sent unchanged as the request body, so the caller decides its keys.
     */
    @POST("api/app/getNewsList")
    Observable<JsonObject> getNewsList(@Body JsonObject params);

    /**
     * Fetches one item by the id in the query string.
     */
    @GET("api/app/getNewsDetail")
    Observable<JsonObject> getNewsDetail(@Query("id") String id);

    // ------------------------------------------------------------------ messages

    @GET("api/app/getSystemMessages")
    Observable<JsonObject> getSystemMessages();

    /**
     * A POST with no parameters and no form fields.
     */
    @POST("api/app/markAllRead")
    Observable<JsonObject> markAllRead();

    /** One page of the user's case messages; data {data, total}. */
    @GET("api/app/getCaseMessages")
    Observable<JsonObject> getCaseMessages(@Query("pageNum") int pageNum, @Query("pageSize") int pageSize);

    /** Number of unread messages; with {@code includeCase} case and order messages count too. */
    @GET("api/app/getUnreadCount")
    Observable<Integer> getUnreadCount(@Query("includeCase") boolean includeCase);

    // ------------------------------------------------------------------ notary case account

    /** The current user's account in the notary evidence (case) business. */
    @GET("api/app/getNotaryCaseUserInfo")
    Observable<NotaryCaseUserInfo> getNotaryCaseUserInfo();

    // ------------------------------------------------------------------ QR codes

    /** What a scanned code is; data {parameterCode, ticket, ...}. */
    @GET("api/app/checkQrCode")
    Observable<JsonObject> checkQrCode(@Query("code") String code);

    /** The notary file a scanned notary number belongs to; data {id}. */
    @GET("api/app/matchNotaryCode")
    Observable<JsonObject> matchNotaryCode(@Query("code") String code);

    /**
     * The scanned text is sent as a query value, and Retrofit URL-encodes it, so raw QR content
     * containing symbols can be passed unchanged.
     */
    @GET("api/app/parseQrParams")
    Observable<JsonObject> parseQrParams(@Query("content") String content);

    /**
     * The same query-string encoding as parseQrParams, under the name qrcode.
     */
    @GET("api/app/findAcceptFile")
    Observable<JsonObject> findAcceptFile(@Query("qrcode") String qrcode);

    // ------------------------------------------------------------------ face check

    @GET("api/app/checkFaceStatus")
    Observable<JsonElement> checkFaceStatus();

    /**
     * A parameterless GET whose answer is read as raw JSON.
     */
    @GET("api/app/fetchFaceParams")
    Observable<JsonObject> fetchFaceParams();

    /**
     * A parameterless GET whose answer is read as raw JSON.
     */
    @GET("api/app/getLipLanguageCode")
    Observable<JsonObject> getLipLanguageCode();

    /** The face video, {@code type} 2 first use, 3 later. */
    @Multipart
    @POST("api/app/uploadVideo")
    Observable<JsonObject> uploadVideo(@Part("type") int type, @Part MultipartBody.Part file);

    // ------------------------------------------------------------------ files and documents

    /** Any file; data {fileId, fileUrl}. */
    @Multipart
    @POST("api/app/uploadFile")
    Observable<JsonObject> uploadFile(@Part MultipartBody.Part file);

    /** Signed files of a document. */
    @FormUrlEncoded
    @POST("api/app/updateDocFiles")
    Observable<JsonObject> updateDocFiles(@Field("fileId") String fileId,
                                          @Field("zeroSignFileId") String zeroSignFileId,
                                          @Field("zeroSignImgId") String zeroSignImgId,
                                          @Field("docId") String docId);

    /** Same endpoint as {@link #updateDocFiles}. */
    @FormUrlEncoded
    @POST("api/app/updateDocFiles")
    Observable<JsonObject> submit(@Field("fileId") String fileId,
                                  @Field("zeroSignFileId") String zeroSignFileId,
                                  @Field("zeroSignImgId") String zeroSignImgId,
                                  @Field("docId") String docId);

    // ------------------------------------------------------------------ sub-accounts

    @GET("api/app/getSubAccountList")
    Observable<JsonObject> getSubAccountList(@Query("page") int page);

    /**
     * Nine form fields. status and realNameChecked are Strings here, while updateSubAccount takes
     * status as an int; both reach the server as text.
     */
    @FormUrlEncoded
    @POST("api/app/createSubAccount")
    Observable<JsonElement> createSubAccount(@Field("account") String account,
                                             @Field("name") String name,
                                             @Field("mobile") String mobile,
                                             @Field("status") String status,
                                             @Field("realNameChecked") String realNameChecked,
                                             @Field("realName") String realName,
                                             @Field("idNumber") String idNumber,
                                             @Field("userPortrait") String userPortrait,
                                             @Field("userEmblem") String userEmblem);

    /**
     * sonUserId selects the sub-account; status is sent from an int and canDeleteEvid from a
     * String.
     */
    @FormUrlEncoded
    @POST("api/app/updateSubAccount")
    Observable<JsonElement> updateSubAccount(@Field("sonUserId") String sonUserId,
                                             @Field("canDeleteEvid") String canDeleteEvid,
                                             @Field("name") String name,
                                             @Field("mobile") String mobile,
                                             @Field("status") int status);

    // ------------------------------------------------------------------ recharge

    /** Recharge packages; data {moneyList}. */
    @GET("api/app/getMoneyList")
    Observable<JsonObject> getMoneyList();

    /**
     * Paged by a single page number with no page size, unlike getCaseMessages.
     */
    @GET("api/app/getBills")
    Observable<JsonObject> getBills(@Query("page") int page);

    /**
     * money is sent exactly as the caller's String, with no number formatting.
     * createWeChatPayOrder takes the same three fields on its own path.
     */
    @FormUrlEncoded
    @POST("api/app/createAliPayOrder")
    Observable<JsonObject> createAliPayOrder(@Field("money") String money,
                                             @Field("itemCode") String itemCode,
                                             @Field("vmCurrency") String vmCurrency);

    /**
     * The same fields as createAliPayOrder; only the path differs, and the answer is raw JSON.
     */
    @FormUrlEncoded
    @POST("api/app/createWeChatPayOrder")
    Observable<JsonObject> createWeChatPayOrder(@Field("money") String money,
                                                @Field("itemCode") String itemCode,
                                                @Field("vmCurrency") String vmCurrency);
}

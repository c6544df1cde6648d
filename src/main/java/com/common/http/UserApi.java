/*
 * Retrofit interface for the signed-in user's account calls. Each method returns a cold RxJava
 * Observable, so the request is sent only when something subscribes. Account recovery runs in this
 * order: queryUsers, then the two-argument sendCode, whose bizId is passed on to checkCode and
 * then resetPassword. Every method with @Field parameters carries @FormUrlEncoded so its fields
 * travel as a form body; the rest send no body or only query parameters. The name sendCode is
 * overloaded over three different paths, chosen by the number of arguments.
 */
package com.common.http;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.telrevex.pro.bean.UserBean;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The signed-in user and account recovery: user info, passwords, verification codes, real name,
 * person registration and the professional-account application.
 *
 * <p>Paths: {@code api/user/<name>} relative to core.app.net.HttpClient#getBaseUrl(); reads are
 * GET, changes form POSTs. (Login itself is core.app.net.ApiService#login.)
 */
public interface UserApi {

    /** Ends the session of the signed-in user on the server (same family as ApiService#login). */
    @POST("api/app/logout")
    Observable<JsonElement> logout();

    /**
     * Retrofit leaves a null userId out of the query string.
     */
    @GET("api/user/getUserInfo")
    Observable<UserBean> getUserInfo(@Query("userId") String userId);

    /**
     * A form POST of the account and both passwords; the reply comes back as unparsed JSON.
     */
    @FormUrlEncoded
    @POST("api/user/changePassword")
    Observable<JsonElement> changePassword(@Field("account") String account,
                                           @Field("oldPassword") String oldPassword,
                                           @Field("newPassword") String newPassword);

    // ------------------------------------------------------------------ registration of a person

    /** SMS code for registration; {@code time} and {@code sign} authenticate the app. */
    @FormUrlEncoded
    @POST("api/user/getSmsCode")
    Observable<UserBean> getSmsCode(@Field("phone") String phone,
                                    @Field("time") String time,
                                    @Field("sign") String sign,
                                    @Field("longitude") double longitude,
                                    @Field("latitude") double latitude,
                                    @Field("address") String address,
                                    @Field("imageCodeKey") String imageCodeKey,
                                    @Field("imageCode") String imageCode);

    /**
     * Takes the code delivered through getSmsCode together with the new password; Retrofit leaves
     * null fields, such as an absent inviteCode, out of the form.
     */
    @FormUrlEncoded
    @POST("api/user/register")
    Observable<JsonElement> register(@Field("phone") String phone,
                                     @Field("code") String code,
                                     @Field("password") String password,
                                     @Field("notaryId") String notaryId,
                                     @Field("token") String token,
                                     @Field("inviteCode") String inviteCode);

    /**
     * It has no parameters, so it is a POST with an empty body and no form encoding.
     */
    @POST("api/user/applyProAccount")
    Observable<JsonObject> applyProAccount();

    // ------------------------------------------------------------------ account recovery

    /** Accounts matching a name, phone or e-mail; data {list, ...}. */
    @GET("api/user/queryUsers")
    Observable<JsonObject> queryUsers(@Query("account") String account,
                                      @Query("imageCodeKey") String imageCodeKey,
                                      @Query("imageCode") String imageCode);

    /** Sends a code to the chosen contact of an account; data {bizId}. */
    @FormUrlEncoded
    @POST("api/user/sendCode")
    Observable<JsonObject> sendCode(@Field("sendValue") String sendValue, @Field("userId") String userId);

    /**
     * bizId ties this check to the sendCode call that delivered the code.
     */
    @FormUrlEncoded
    @POST("api/user/checkCode")
    Observable<JsonObject> checkCode(@Field("account") String account,
                                     @Field("code") String code,
                                     @Field("userId") String userId,
                                     @Field("bizId") String bizId);

    /**
     * Takes the same code and bizId that were used with checkCode, along with the new password.
     */
    @FormUrlEncoded
    @POST("api/user/resetPassword")
    Observable<JsonObject> resetPassword(@Field("userId") String userId,
                                         @Field("newPassword") String newPassword,
                                         @Field("code") String code,
                                         @Field("bizId") String bizId,
                                         @Field("account") String account);

    // ------------------------------------------------------------------ codes to the user's phone

    /** A code to the signed-in user's own phone (real-name check). */
    @POST("api/user/sendCheckCode")
    Observable<JsonElement> sendCode();

    /**
     * Answers the code sent by the no-argument sendCode.
     */
    @FormUrlEncoded
    @POST("api/user/submitCode")
    Observable<JsonElement> submitCode(@Field("code") String code);

    /** A code to a new contact phone, behind a picture code. */
    @FormUrlEncoded
    @POST("api/user/sendContactCode")
    Observable<JsonElement> sendCode(@Field("phone") String phone,
                                     @Field("imageCodeKey") String imageCodeKey,
                                     @Field("imageCode") String imageCode);

    // ------------------------------------------------------------------ real name

    @FormUrlEncoded
    @POST("api/user/submitRealName")
    Observable<JsonElement> submitRealName(@Field("realName") String realName,
                                           @Field("idCard") String idCard,
                                           @Field("bankCard") String bankCard,
                                           @Field("mobile") String mobile);
}

/*
 * Retrofit declarations of four POST endpoints, each returning an RxJava Observable of a
 * ResponseBody envelope. The envelope's generic argument is the type GsonConverterObjectFactory
 * deserializes, and JSON bodies are sent as Gson trees.
 */
package com.telrevex.http;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface CenterApi {
    @Headers({"url-get:body"})
    @POST("/notaryApp/api/app/pushAli/appNotifyAndMessage")
    Observable<ResponseBody<Object>> appNotify(@Body JsonElement body);

    @FormUrlEncoded
    @Headers({"url-get:body"})
    @POST("/notaryApp/api/app/notaryFile/getNotaryAcceptBaseInfo")
    Observable<ResponseBody<JsonObject>> getNotaryAcceptBaseInfo(@Field("notaryNo") String notaryNo,@Field("notaryFileId") String notaryFileId);


    /**
     * This path has no leading slash, so Retrofit resolves it relative to the base URL's path,
     * while the other paths resolve from the host root.
     */
    @Headers({"url-get:body"})
    @POST("notaryCloud/api/appPortal/user/getUsers")
    Observable<ResponseBody<JsonArray>> getNotaryUserInfo(@Body JsonElement attr);

    @Headers({"url-get:body"})
    @POST("/notaryApp/api/app/videoConnection/call")
    Observable<ResponseBody<JsonObject>> getVideoCall(@Body JsonElement reqData);
}

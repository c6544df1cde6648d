/*
 * Declares the Retrofit endpoints for video interview orders: orders, queues and recorded videos
 * are queried; queue entries are accepted, closed, cancelled or force-exited; recordings are
 * started, stopped and counted; joined users are saved and searched. Other calls refuse
 * invitations, complete a room, fetch auth vouchers and trace codes, run face authentication and
 * log operations. Every method is a POST with the url-get:body header and returns an Observable of
 * ResponseBody, to be composed with HttpClient.get and subscribed with an HttpCallback.
 * getTraceCode alone sends form fields; the rest send a JsonObject body.
 */
package com.telrevex.http;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface InterviewVideoApi {
    /**
     * The client header value is supplied per call; only this method, queryVideoList and
     * getAuthVoucher take it.
     */
    @POST("notaryCloud/api/video/order/searchOrder")
    @Headers("url-get:body")
    Observable<ResponseBody<JsonObject>> queryVideoOrderDetail(@Body JsonObject data, @Header("client") String headerClient);


    @POST("notaryCloud/api/video/queue/search")
    @Headers("url-get:body")
    Observable<ResponseBody<JsonObject>> queryVideoOrderQueue(@Body JsonObject dataObj);

    @POST("notaryCloud/api/video/order/info/searchVideo")
    @Headers("url-get:body")
    Observable<ResponseBody<JsonObject>> queryVideoList(@Body JsonObject dataObj, @Header("client") String headerClient);

    /**
     * Data is a JsonElement, so the payload may be any JSON shape, including a primitive or null.
     */
    @POST("notaryCloud/api/video/queue/inviter/accept")
    @Headers("url-get:body")
    Observable<ResponseBody<JsonElement>> acceptInviter(@Body JsonObject dataObj);

    @POST("notaryCloud/api/video/queue/interviewer/accept")
    @Headers("url-get:body")
    Observable<ResponseBody<JsonElement>> acceptVideoOrder(@Body JsonObject dataObj);

    /**
     * Data is declared as Object, so HttpCallback subclasses receive it untyped.
     */
    @POST("notaryCloud/api/video/queue/close")
    @Headers("url-get:body")
    Observable<ResponseBody<Object>> denyConnect(@Body JsonObject dataObj);

    @POST("notaryCloud/api/video/queue/cancel")
    @Headers("url-get:body")
    Observable<ResponseBody<Object>> cancelConnect(@Body JsonObject dataObj);

    @POST("notaryCloud/api/video/queue/forcedexit")
    @Headers("url-get:body")
    Observable<ResponseBody<Object>> forcedexit(@Body JsonObject dataObj);

    @POST("notaryCloud/api/video/room/traceLog")
    @Headers("url-get:body")
    Observable<ResponseBody<JsonObject>> traceLog(@Body JsonObject dataObj);


    @POST("notaryCloud/api/video/room/tapedCount")
    @Headers("url-get:body")
    Observable<ResponseBody<JsonObject>> tapedCount(@Body JsonObject data);

    @POST("notaryCloud/api/video/room/startTaped")
    @Headers("url-get:body")
    Observable<ResponseBody<JsonObject>> startTaped(@Body JsonObject data);

    @POST("notaryCloud/api/video/room/stopTaped")
    @Headers("url-get:body")
    Observable<ResponseBody<Object>> stopTaped(@Body JsonObject data);

    @POST("notaryCloud/api/video/room/tapedJoinUser")
    @Headers("url-get:body")
    Observable<ResponseBody<JsonObject>> tapedJoinUser(@Body JsonObject data);

    @POST("notaryCloud/api/video/room/joinUser/save")
    @Headers("url-get:body")
    Observable<ResponseBody<Object>> saveJoinUser(@Body JsonObject data);

    @POST("notaryCloud/api/video/room/joinUser/search")
    @Headers("url-get:body")
    Observable<ResponseBody<JsonObject>> searchJoinUser(@Body JsonObject data);


    @POST("notaryCloud/api/video/invite/refuse")
    @Headers("url-get:body")
    Observable<ResponseBody<Object>> refuse(@Body JsonObject data);

    @POST("notaryCloud/api/video/room/complete")
    @Headers("url-get:body")
    Observable<ResponseBody<Object>> completeInterview(@Body JsonObject data);

    @POST("notaryCloud/api/video/voucher/getAuthVoucher")
    @Headers("url-get:body")
    Observable<ResponseBody<JsonObject>> getAuthVoucher(@Body JsonObject data, @Header("client") String headerClient);

    @POST("notaryCloud/api/video/faceid/auth")
    @Headers("url-get:body")
    Observable<ResponseBody<JsonObject>> userFaceAuth(@Body JsonObject body);

    /**
     * Form-encoded: the roomNo parameter is sent as the invokeVideoUserId field.
     */
    @FormUrlEncoded
    @POST("notaryCloud/api/video/room/getTraceCode")
    @Headers("url-get:body")
    Observable<ResponseBody<JsonObject>> getTraceCode(@Field("videoOrderNo") String videoOrderNo,
                                                      @Field("invokeVideoUserId") String roomNo);

    @POST("notaryCloud/api/video/room/searchClientUser")
    @Headers("url-get:body")
    Observable<ResponseBody<JsonObject>> clientUser(@Body JsonObject body);

    @POST("notaryCloud/api/video/operate/record")
    @Headers("url-get:body")
    Observable<ResponseBody<Object>> recordLog(@Body JsonObject body);
}

/*
 * Declares a Retrofit GET endpoint that updates a user's online status, sending onlineStatus and
 * userId as query parameters and returning the ResponseBody envelope as an Observable.
 */
package com.telrevex.http;

import com.google.gson.JsonObject;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Query;

public interface NotaryApi {

    @GET("notaryCloud/api/appPortal/user/updateOnlineStatus")
    @Headers("url-get:body")
    Observable<ResponseBody<JsonObject>> setNotaryOnlineStatus(@Query("onlineStatus") String onlineStatus,
                                                        @Query("userId") String userId);
}

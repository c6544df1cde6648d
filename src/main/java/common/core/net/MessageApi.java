/*
 * Declares the message-centre calls for Retrofit. Each method becomes an HTTP request when its
 * Observable is subscribed to, and emits the server's raw JSON object for the caller to read. The
 * list posts a JSON body, the detail sends the id as a query parameter, and markRead posts form
 * fields.
 */
package common.core.net;

import com.google.gson.JsonObject;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The message centre.
 *
 * <p>Paths: {@code api/message/<name>} relative to core.app.net.HttpClient#getBaseUrl().
 */
public interface MessageApi {

    /** Messages of the user; body {userId, applicationClientId, thisApplicationId, ...}; data {list, total}. */
    @POST("api/message/getMessageList")
    Observable<JsonObject> getMessageList(@Body JsonObject params);

    @GET("api/message/getMessageDetail")
    Observable<JsonObject> getMessageDetail(@Query("id") String id);

    @FormUrlEncoded
    @POST("api/message/markRead")
    Observable<JsonObject> markRead(@Field("userId") String userId, @Field("messageId") String messageId);
}

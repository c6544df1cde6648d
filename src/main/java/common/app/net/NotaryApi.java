/*
 * Declares Retrofit calls for reviewing remote notarisation orders: a paged, filtered list, the
 * host notaries an order can be given to, and accept or refuse actions sent as form fields.
 */
package common.app.net;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Remote notarisation orders waiting for a notary's check: list, accept with a host notary,
 * refuse.
 *
 * <p>Paths: {@code api/notary/<name>} relative to core.app.net.HttpClient#getBaseUrl(). (Not the
 * same interface as com.telrevex.http.NotaryApi, which holds the notary's online status.)
 */
public interface NotaryApi {

    /** Orders in the given statuses (comma-separated); data {remoteTestifyOrderVos, total}. */
    @GET("api/notary/getOrderList")
    Observable<JsonObject> getOrderList(@Query("page") int page,
                                        @Query("orderStatus") String orderStatus,
                                        @Query("keyword") String keyword);

    /** Notaries that can host an order; data [{hostNotaryId, name}]. */
    @GET("api/notary/getHostNotaries")
    Observable<JsonArray> getHostNotaries();

    /**
     * Accepting needs a hostNotaryId taken from getHostNotaries, and both values go as url-encoded
     * form fields.
     */
    @FormUrlEncoded
    @POST("api/notary/acceptOrder")
    Observable<JsonObject> acceptOrder(@Field("orderId") long orderId, @Field("hostNotaryId") String hostNotaryId);

    /**
     * Refusing sends the order id with a free-text reason; no host notary is involved.
     */
    @FormUrlEncoded
    @POST("api/notary/refuseOrder")
    Observable<JsonObject> refuseOrder(@Field("orderId") long orderId, @Field("refuseReason") String refuseReason);
}

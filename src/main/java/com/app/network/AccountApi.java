package com.app.network;

import com.google.gson.JsonObject;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Account balance and charges of the evidence store.
 *
 * <p>Paths: {@code api/account/<name>} relative to core.app.net.HttpClient#getBaseUrl().
 */
public interface AccountApi {

    /** Price of a chargeable item ({@code itemType}, e.g. 370) for an account of an organisation. */
    @GET("api/account/getChargeInfo")
    Observable<JsonObject> getChargeInfo(@Query("itemType") int itemType,
                                         @Query("accountId") String accountId,
                                         @Query("orgId") String orgId);

    /** Balance of the user's account; data {total, token, present}. */
    @GET("api/account/getTotalMoney")
    Observable<JsonObject> getTotalMoney(@Query("type") int type);
}

/*
 * Declares one Retrofit multipart call that sends an identity card's six text fields together with
 * photos of both sides, and returns the reply as a JsonObject.
 */
package common.app.net;

import com.google.gson.JsonObject;

import io.reactivex.Observable;

import okhttp3.MultipartBody;

import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * Identity card check: the card's text fields with photos of both sides.
 *
 * <p>Path: {@code api/identity/verifyIdCard} relative to core.app.net.HttpClient#getBaseUrl().
 */
public interface IdentityApi {

    /**
     * The six strings take their part names from the annotations. The two photos are unnamed
     * parts, which Retrofit accepts only as MultipartBody.Part, so callers build each one with its
     * own form name and file body.
     */
    @Multipart
    @POST("api/identity/verifyIdCard")
    Observable<JsonObject> verifyIdCard(@Part("name") String name,
                                        @Part("idNumber") String idNumber,
                                        @Part("sex") String sex,
                                        @Part("address") String address,
                                        @Part("issue") String issue,
                                        @Part("validDate") String validDate,
                                        @Part MultipartBody.Part faceFile,
                                        @Part MultipartBody.Part backFile);
}

package common.app.net;

import com.google.gson.JsonObject;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The user's handwritten signature.
 *
 * <p>Path: {@code api/signature/uploadSignature} relative to core.app.net.HttpClient#getBaseUrl().
 */
public interface SignatureService {

    /** Stores the uploaded signature file ({@code fileId}) as the user's signature. */
    @FormUrlEncoded
    @POST("api/signature/uploadSignature")
    Observable<JsonObject> uploadSignature(@Field("userId") String userId, @Field("fileId") String fileId);
}

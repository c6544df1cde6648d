/*
 * Holds the values that the face-verification implementations pass, in a fixed order, into the
 * SDK's input data; it can be built from a string-keyed map.
 */
package com.telrevex.service.liveface;

import java.util.Map;

public class LiveFaceVerifyRequest {
    public String faceId;
    public String openApiAppVersion;
    public String openApiSign;
    public String openApiNonce;
    public String keyLicence;
    public String openApiAppId;
    public String agreementNo;
    public String userId;

    /**
     * Every field starts as an empty string, so a request built this way carries no nulls until
     * fields are assigned.
     */
    public LiveFaceVerifyRequest() {
        faceId = "";
        openApiAppVersion = "";
        openApiSign = "";
        openApiNonce = "";
        keyLicence = "";
        openApiAppId = "";
        agreementNo = "";
        userId = "";
    }

    /**
     * Each value is cast to String, so a key holding another type throws ClassCastException. A
     * missing key sets its field to null, replacing the empty default.
     */
    public static LiveFaceVerifyRequest fromJson(Map<String, Object> json) {
        LiveFaceVerifyRequest request = new LiveFaceVerifyRequest();
        request.faceId = (String) json.get("faceId");
        request.openApiAppVersion = (String) json.get("openApiAppVersion");
        request.openApiSign = (String) json.get("openApiSign");
        request.openApiNonce = (String) json.get("openApiNonce");
        request.keyLicence = (String) json.get("keyLicence");
        request.openApiAppId = (String) json.get("openApiAppId");
        request.agreementNo = (String) json.get("agreementNo");
        request.userId = (String) json.get("userId");
        return request;
    }
}

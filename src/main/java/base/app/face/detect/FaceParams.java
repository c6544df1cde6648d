/*
 * Plain mutable holder; FaceDetector reads every field into the SDK input without checking for
 * null or empty values.
 */
package base.app.face.detect;

/**
 * Parameters of one live-face check, as the server hands them out for the face SDK.
 */
public class FaceParams {
    public String faceId;
    public String agreementNo;
    public String openApiAppId;
    public String openApiAppVersion;
    public String openApiNonce;
    public String openApiSign;
    public String keyLicence;
    public String userId;
}

/*
 * Immutable holder that FaceDetector fills from a successful SDK result with its sign, live rate,
 * similarity and user image string.
 */
package base.app.face.detect;

/**
 * Outcome of a passed live-face check.
 */
public class FaceDetectionResult {
    public final String sign;
    public final String liveRate;
    public final String similarity;
    public final String userImageString;

    public FaceDetectionResult(String sign, String liveRate, String similarity, String userImageString) {
        this.sign = sign;
        this.liveRate = liveRate;
        this.similarity = similarity;
        this.userImageString = userImageString;
    }
}

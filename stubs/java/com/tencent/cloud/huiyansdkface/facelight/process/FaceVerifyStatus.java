// Stand-in for Tencent Huiyan face SDK: the check modes.
package com.tencent.cloud.huiyansdkface.facelight.process;

public class FaceVerifyStatus {
    public enum Mode { GRADE, ACT, NUM, REFLECTION }
}

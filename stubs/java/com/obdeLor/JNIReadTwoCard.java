// Stand-in for the OTG ID-card reader SDK (obdeLor): the bridge that passes read progress to the app's callback.
package com.obdeLor;

public class JNIReadTwoCard {
    private final ActiveCallBack callBack;

    public JNIReadTwoCard(ActiveCallBack callBack) {
        this.callBack = callBack;
    }

    public void callBackrReadProgress(int progress, String remark) {
        if (callBack != null) {
            callBack.readProgress(progress, remark);
        }
    }
}

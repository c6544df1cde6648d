// Stand-in for the eidlink ID-card reader SDK: the card reader; without the vendor's reading service every read fails with a reader error.
package com.eidlink.idocr.sdk;

import android.nfc.Tag;

import com.eidlink.idocr.sdk.listener.OnGetResultListener;

public class EidLinkSE {

    private boolean released;

    public void readIDCard(int type, Tag tag, OnGetResultListener listener) {
        if (listener == null) {
            return;
        }
        listener.onStart();
        if (released) {
            listener.onFailed(-2, "读卡器已释放");
        } else if (tag == null) {
            listener.onFailed(-1, "未检测到身份证");
        } else {
            listener.onFailed(-3, "身份证读卡服务不可用");
        }
    }

    public void release() {
        released = true;
    }
}

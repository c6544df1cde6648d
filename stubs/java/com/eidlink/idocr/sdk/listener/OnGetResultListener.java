// Stand-in for the eidlink ID-card reader SDK: the outcome of one card read.
package com.eidlink.idocr.sdk.listener;

import com.eidlink.idocr.sdk.bean.EidlinkResult;

public abstract class OnGetResultListener {
    public void onStart() {
    }

    public abstract void onSuccess(EidlinkResult result);

    public abstract void onFailed(int resultCode, String msg);
}

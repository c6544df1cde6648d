/*
 * Declares native entry points backed by a library that loads when the class initialises;
 * onNativeCrash only prints the text it receives.
 */
package com.zenvatro;

import android.content.Context;

public class Signature {

    // 加载 native 库
    static {
        System.loadLibrary("Signature");
    }

    public static native void init(Context context);

    public native String initMonitor();
    public native void releaseMonitor();

    // 由 native 层回调
    public void onNativeCrash(String crashinfo) {
        System.out.println("crashInfo:" + crashinfo);
    }
}

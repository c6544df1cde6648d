// Stand-in for Bugly's InnerApi: a crash reported from another layer (Flutter) is kept like a caught exception.
package com.tencent.bugly.crashreport.inner;

import com.tencent.bugly.crashreport.CrashReport;

public final class InnerApi {
    private InnerApi() {
    }

    public static void postU3dCrashAsync(String type, String message, String stack) {
        CrashReport.postCatchedException(new RuntimeException(type + ": " + message + (stack == null || stack.isEmpty() ? "" : "\n" + stack)));
    }
}

// Stand-in for Bugly crash reporting: keeps caught exceptions in memory instead of uploading them.
package com.tencent.bugly.crashreport;

import java.util.ArrayList;
import java.util.List;

public final class CrashReport {
    private static final List<Throwable> REPORTED = new ArrayList<>();

    private CrashReport() {
    }

    public static synchronized void postCatchedException(Throwable throwable) {
        REPORTED.add(throwable);
    }

    public static synchronized List<Throwable> getReportedExceptions() {
        return new ArrayList<>(REPORTED);
    }
}

// Stand-in for the flutter_logan plugin: its native log call, which writes through Logan.
package com.meituan.flutter_logan;

import com.dianping.logan.Logan;

public final class FlutterLoganPlugin {
    private FlutterLoganPlugin() {
    }

    public static void w(String log, int type) {
        Logan.w(log, type);
    }
}

/*
 * Turns media metadata strings into usable values: a compact UTC timestamp into local time text, a
 * signed latitude and longitude pair into two doubles, and comma-separated rationals into decimal
 * degrees. A file extension can also be tested against a fixed list of video types. Parse failures
 * go through Log, which writes to logcat and then forwards the text to a plugin method found by
 * reflection or, failing that, to Logan.
 */
package com.zenvatro.path_provider_ex;

import android.util.Log;

import com.dianping.logan.Logan;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class Utils {
    private static final String TAG = "PathProvider";

    /**
     * The reflected method is cached; the flag is set before the lookup, so a failed lookup is not
     * tried again and Logan is used from then on.
     */
    private static Method sLogMethod;
    private static boolean sLogMethodResolved;

    /**
     * Parses the yyyyMMdd'T'HHmmss pattern as UTC and formats it in the device's default zone.
     * Null, empty or unparseable input returns "".
     */
    static public String formatMediaDate(String attr) {
        String value = "";
        if (attr == null || attr.isEmpty()) {
            return value;
        }

        try {
            SimpleDateFormat inFormat = new SimpleDateFormat("yyyyMMdd'T'HHmmss", Locale.getDefault());
            inFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date = inFormat.parse(attr);
            SimpleDateFormat outFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            outFormat.setTimeZone(TimeZone.getDefault());
            value = outFormat.format(date);

        } catch (Exception exception) {
            Log("formatMediaDate: ", exception);
        }
        return value;
    }

    static public double[] transferVideoGps(String attr) {
        if (attr == null || attr.length() == 0) {
            return new double[]{0.0, 0.0};
        }

        try {
            char[] ar = attr.toCharArray();
            // The scan starts at index 1 so that the sign of the latitude is not taken as the
            // split point. For example, "+12.5-45.25/" splits into "+12.5" and "-45.25" once the
            // trailing slash is removed. If no second sign is found, the result is {0.0, 0.0}.
            for (int i = 1; i < ar.length; i++) {
                char c = ar[i];
                if (c == '+' || c == '-') {
                    String lat = attr.substring(0, i);
                    String lon = attr.substring(i);
                    if (lon.endsWith("/")) {
                        lon = lon.substring(0, lon.length() - 1);
                    }
                    return new double[]{Double.parseDouble(lat), Double.parseDouble(lon)};
                }
            }
        } catch (NumberFormatException e) {
            Log("transferVideoGps: parse error, location=" + attr, e);
        }
        return new double[]{0.0, 0.0};
    }

    static public boolean isVideo(String suffix) {
        String[] videoType = new String[]{"flv", "mp4", "avi", "mov", "rmvb", "webm"};
        for (String type : videoType) {
            if (type.equalsIgnoreCase(suffix)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Each comma part is numerator/denominator, divided by 60 to the power of its index. For
     * example, "30/1,15/1,0/1" gives 30 + 15/60 + 0 = 30.25. Parts without a slash or with a zero
     * denominator are skipped.
     */
    static public double formatGps(String attr) {
        double value = 0.0;
        if (attr == null || attr.length() == 0) {
            return value;
        }

        try {
            String[] temp = attr.split(",");
            for (int i = 0; i < temp.length; i++) {
                String[] v = temp[i].split("/");
                if (v.length < 2) {
                    continue;
                }
                double d = Double.parseDouble(v[1]);
                if (d != 0) {
                    value += Double.parseDouble(v[0]) / d / Math.pow(60, i);
                }
            }
        } catch (NumberFormatException e) {
            Log("formatGps: parse error, attr=" + attr, e);
        }

        return value;
    }

    /**
     * The stack trace is appended only to the forwarded text, and level 3 is passed to both
     * targets. Any error from the reflective call or from Logan is swallowed, so logging never
     * throws to the caller.
     */
    public static void Log(String log, Throwable e) {
        if (e != null) {
            Log.e(TAG, log, e);
            log += " " + android.util.Log.getStackTraceString(e);
        } else {
            Log.d(TAG, log);
        }
        try {
            if (!sLogMethodResolved) {
                sLogMethodResolved = true;
                try {
                    Class<?> flutterLogPlugin = Class.forName("com.tencent.log.FlutterLogPlugin");
                    sLogMethod = flutterLogPlugin.getMethod("w", String.class, int.class);
                } catch (Throwable ignored) {
                    sLogMethod = null;
                }
            }

            if (sLogMethod != null) {
                sLogMethod.invoke(null, log, 3);
            } else {
                Logan.w(log, 3);
            }
        } catch (Throwable ignored) {

        }
    }
}

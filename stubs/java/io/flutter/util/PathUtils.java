// Stand-in for Flutter's PathUtils (and the app's own path helper under the same name): directories under the app's files dir.
package io.flutter.util;

import android.content.Context;

import io.flutter.FlutterInjector;

import java.io.File;

public final class PathUtils {
    private PathUtils() {
    }

    public static String getFilesDir(Context context) {
        // Flutter's getFilesDir gives the app's files dir itself; this stub gives a "flutter"
        // folder under it, created if absent.
        return dir(context.getFilesDir(), "flutter").getPath();
    }

    public static String getDataDirectory(Context context) {
        return dir(context.getFilesDir(), "app_flutter").getPath();
    }

    public static String getCacheDirectory(Context context) {
        return context.getCacheDir().getPath();
    }

    /** Directory for pictures taken by the app (camera captures for web pages), under the files dir. */
    public static File getImageDir() {
        Context context = FlutterInjector.instance().flutterLoader().applicationContext();
        return dir(context.getFilesDir(), "images");
    }

    private static File dir(File parent, String name) {
        File dir = new File(parent, name);
        if (!dir.exists()) {
            //noinspection ResultOfMethodCallIgnored
            dir.mkdirs();
        }
        return dir;
    }
}

// Stand-in for Flutter's FlutterLoader: remembers the application context and answers the Flutter asset path under the app's files dir.
package io.flutter.embedding.engine.loader;

import android.content.Context;

import java.io.File;

public class FlutterLoader {
    private Context appContext;

    /**
     * No main-thread check and nothing is loaded, unlike Flutter, which throws when called off the
     * main thread and starts loading the native library.
     */
    public void startInitialization(Context context) {
        if (appContext == null) {
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    public void ensureInitializationComplete(Context context, String[] args) {
        startInitialization(context);
    }

    public boolean initialized() {
        return appContext != null;
    }

    /** The application context; before startInitialization it is taken from the running process. */
    public Context applicationContext() {
        if (appContext == null) {
            try {
                Object app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
                if (app instanceof Context) {
                    appContext = (Context) app;
                }
            } catch (ReflectiveOperationException ignored) {
                // no running application: stays null
            }
        }
        if (appContext == null) {
            throw new IllegalStateException("FlutterLoader.startInitialization has not been called");
        }
        return appContext;
    }

    public String findAppBundlePath() {
        return new File(applicationContext().getFilesDir(), "flutter_assets").getPath();
    }
}

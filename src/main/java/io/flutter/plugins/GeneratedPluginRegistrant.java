/*
 * Builds one new instance of every plugin per call and hands each to the engine's plugin registry
 * in a fixed order; nothing is kept between calls, so each engine gets its own instances.
 */
package io.flutter.plugins;

import android.util.Log;

import com.galsavan.tx_live_plugin.TxLivePlugin;
import com.telrevex.flutter_obs.FlutterObsPlugin;
import com.tencent.log.FlutterLogPlugin;
import com.zenvatro.crypto.CryptoPlugin;
import com.zenvatro.flutter_screen_recording.FlutterScreenRecordingPlugin;
import com.zenvatro.ocr_plugin.OcrPlugin;
import com.zenvatro.path_provider_ex.PathProviderExPlugin;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugins.camera.CameraPlugin;

import net.rallerex.qr.flutterqr.FlutterQrPlugin;

/**
 * Registers the app's Flutter plugins on each new engine (FlutterEngine calls registerWith when it
 * is created), as the Flutter tool generates it: a plugin that fails to register is logged and
 * skipped.
 */
public final class GeneratedPluginRegistrant {
    private static final String TAG = "GeneratedPluginRegistrant";

    private GeneratedPluginRegistrant() {
    }

    /**
     * Calling this twice on one engine adds fresh instances again; what the registry does with a
     * second plugin of the same type is up to the engine.
     */
    public static void registerWith(FlutterEngine flutterEngine) {
        add(flutterEngine, new CameraPlugin());
        add(flutterEngine, new CryptoPlugin());
        add(flutterEngine, new FlutterQrPlugin());
        add(flutterEngine, new FlutterScreenRecordingPlugin());
        add(flutterEngine, new FlutterLogPlugin());
        add(flutterEngine, new FlutterObsPlugin());
        add(flutterEngine, new OcrPlugin());
        add(flutterEngine, new PathProviderExPlugin());
        add(flutterEngine, new TxLivePlugin());
    }

    private static void add(FlutterEngine flutterEngine, FlutterPlugin plugin) {
        try {
            // getPlugins() is the engine's plugin registry; adding a plugin attaches it to that
            // engine.
            flutterEngine.getPlugins().add(plugin);
        } catch (Exception e) {
            // The class name in the message identifies which plugin failed.
            Log.e(TAG, "Error registering plugin " + plugin.getClass().getName(), e);
        }
    }
}

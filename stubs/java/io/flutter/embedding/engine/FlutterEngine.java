// Stand-in for Flutter's FlutterEngine: no Dart VM; it holds the DartExecutor (the in-process messenger), the platform channel, textures, platform views and the attached plugins.
package io.flutter.embedding.engine;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.Log;

import io.flutter.FlutterInjector;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.systemchannels.PlatformChannel;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformViewRegistry;
import io.flutter.view.TextureRegistry;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

public class FlutterEngine {
    private final DartExecutor dartExecutor = new DartExecutor();
    private final PlatformChannel platformChannel = new PlatformChannel(dartExecutor);
    private final PlatformViewRegistry platformViewRegistry = new PlatformViewRegistry();
    private final Set<EngineLifecycleListener> lifecycleListeners = new LinkedHashSet<>();
    private final AtomicLong nextTextureId = new AtomicLong();
    private final TextureRegistry textureRegistry = this::newTexture;
    private final FlutterEngineConnectionRegistry plugins;
    private boolean destroyed;

    public FlutterEngine(Context context) {
        FlutterInjector.instance().flutterLoader().startInitialization(context);
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        plugins = new FlutterEngineConnectionRegistry(new FlutterPlugin.FlutterPluginBinding(app, this));
        dartExecutor.setMessageHandler(PlatformViewRegistry.CHANNEL, (MethodChannel.MethodCallHandler) (call, result) ->
                platformViewRegistry.onPlatformViewsCall(plugins.getActivity() != null ? plugins.getActivity() : app, call, result));
        registerGeneratedPlugins();
    }

    /** Like Flutter, registers the app's plugins through io.flutter.plugins.GeneratedPluginRegistrant when the app has one. */
    private void registerGeneratedPlugins() {
        try {
            Class.forName("io.flutter.plugins.GeneratedPluginRegistrant")
                    .getMethod("registerWith", FlutterEngine.class).invoke(null, this);
        } catch (ClassNotFoundException e) {
            // the app registers no plugins
        } catch (ReflectiveOperationException e) {
            Log.e("FlutterEngine", "GeneratedPluginRegistrant failed", e);
        }
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    public PlatformChannel getPlatformChannel() {
        return platformChannel;
    }

    public PlatformViewRegistry getPlatformViewRegistry() {
        return platformViewRegistry;
    }

    public TextureRegistry getTextureRegistry() {
        return textureRegistry;
    }

    public FlutterEngineConnectionRegistry getPlugins() {
        return plugins;
    }

    public FlutterEngineConnectionRegistry getActivityControlSurface() {
        return plugins;
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    public void addEngineLifecycleListener(EngineLifecycleListener listener) {
        lifecycleListeners.add(listener);
    }

    public void removeEngineLifecycleListener(EngineLifecycleListener listener) {
        lifecycleListeners.remove(listener);
    }

    /** Tells the listeners, detaches every plugin and drops all channel handlers. */
    public void destroy() {
        if (destroyed) {
            return;
        }
        destroyed = true;
        for (EngineLifecycleListener l : lifecycleListeners.toArray(new EngineLifecycleListener[0])) {
            l.onEngineWillDestroy();
        }
        plugins.detachFromActivity();
        plugins.removeAll();
        platformViewRegistry.disposeAll();
        dartExecutor.release();
        lifecycleListeners.clear();
    }

    private TextureRegistry.SurfaceTextureEntry newTexture() {
        final long id = nextTextureId.getAndIncrement();
        // The texture is only created locally and is never registered with a renderer, unlike
        // Flutter, which registers each new SurfaceTexture with its native engine so Dart can draw
        // it.
        final SurfaceTexture texture = new SurfaceTexture(false);
        return new TextureRegistry.SurfaceTextureEntry() {
            @Override
            public SurfaceTexture surfaceTexture() {
                return texture;
            }

            @Override
            public long id() {
                return id;
            }

            @Override
            public void release() {
                texture.release();
            }
        };
    }

    public interface EngineLifecycleListener {
        /**
         * No code in these stubs calls this; Flutter calls it before a hot restart.
         */
        void onPreEngineRestart();

        void onEngineWillDestroy();
    }
}

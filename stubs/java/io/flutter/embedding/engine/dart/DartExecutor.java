// Stand-in for Flutter's DartExecutor: records which Dart entry point runs and is the engine's in-process BinaryMessenger.
package io.flutter.embedding.engine.dart;

import io.flutter.FlutterInjector;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DartExecutor implements BinaryMessenger {
    private final Map<String, Object> javaHandlers = new ConcurrentHashMap<>();
    private final Map<String, MethodChannel.MethodCallHandler> dartHandlers = new ConcurrentHashMap<>();
    private DartEntrypoint entrypoint;

    /** Runs an entry point once; later calls are ignored, as Flutter does. */
    public void executeDartEntrypoint(DartEntrypoint dartEntrypoint) {
        // Only records the entry point and runs no Dart, unlike Flutter, which hands the bundle
        // path and function name to the native engine to start an isolate.
        if (entrypoint == null) {
            entrypoint = dartEntrypoint;
        }
    }

    public boolean isExecutingDart() {
        return entrypoint != null;
    }

    public DartEntrypoint getEntrypoint() {
        return entrypoint;
    }

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    @Override
    public void setMessageHandler(String channel, Object handler) {
        if (handler == null) {
            javaHandlers.remove(channel);
        } else {
            javaHandlers.put(channel, handler);
        }
    }

    @Override
    public Object getMessageHandler(String channel) {
        return javaHandlers.get(channel);
    }

    @Override
    public void setDartHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            dartHandlers.remove(channel);
        } else {
            dartHandlers.put(channel, handler);
        }
    }

    @Override
    public MethodChannel.MethodCallHandler getDartHandler(String channel) {
        return dartHandlers.get(channel);
    }

    /** Drops every handler and stops the entry point; called when the engine is destroyed. */
    public void release() {
        javaHandlers.clear();
        dartHandlers.clear();
        entrypoint = null;
    }

    public static class DartEntrypoint {
        public final String pathToBundle;
        public final String dartEntrypointFunctionName;

        public DartEntrypoint(String pathToBundle, String dartEntrypointFunctionName) {
            this.pathToBundle = pathToBundle;
            this.dartEntrypointFunctionName = dartEntrypointFunctionName;
        }

        public static DartEntrypoint createDefault() {
            return new DartEntrypoint(FlutterInjector.instance().flutterLoader().findAppBundlePath(), "main");
        }
    }
}

/*
 * Creates, looks up and destroys Flutter engines through the process-wide FlutterEngineCache, and
 * records the ids of the engines it created so release tears down only those. Each engine starts
 * running the app bundle's entry point before it is cached, so a lookup by id gets an engine that
 * is already running.
 */
package com.telrevex.flutter;

import android.app.Application;

import io.flutter.FlutterInjector;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.embedding.engine.dart.DartExecutor;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Creates the Flutter engines that FlutterBoost hands out and keeps them in FlutterEngineCache, so
 * that FlutterActivity / FlutterFragment with the same cached engine id find them.
 */
final class DefaultFlutterEngineProvider {
    private static final String ENTRY_POINT = "main";

    private final Application application;
    /** Ids of the engines this provider created and still owns. */
    private final Set<String> engineIds = new LinkedHashSet<>();
    /**
     * Only grows; ids already in the cache are skipped, not reused.
     */
    private int nextId;

    DefaultFlutterEngineProvider(Application application) {
        this.application = application;
    }

    /**
     * Returns null when nothing is cached under id; it may also return an engine this provider did
     * not create.
     */
    FlutterEngine getFlutterEngine(String id) {
        return FlutterEngineCache.getInstance().get(id);
    }

    /** Starts a new engine on the entry point, caches it under id and returns it. */
    FlutterEngine createAndRunEngineById(String id) {
        FlutterEngine engine = new FlutterEngine(application);
        engine.getDartExecutor().executeDartEntrypoint(new DartExecutor.DartEntrypoint(
                FlutterInjector.instance().flutterLoader().findAppBundlePath(), entryPointName()));
        FlutterEngineCache.getInstance().put(id, engine);
        engineIds.add(id);
        return engine;
    }

    /** Starts an engine under a fresh id (one per embedded page) and returns the id. */
    String createAndRunEngine() {
        String id;
        // With nextId 2 and boost_engine_3 already cached elsewhere, the loop tries 3, then takes
        // boost_engine_4.
        do {
            id = "boost_engine_" + (++nextId);
        } while (FlutterEngineCache.getInstance().contains(id));
        createAndRunEngineById(id);
        return id;
    }

    /** Uncaches and destroys the engine under id, if any. */
    void remove(String id) {
        FlutterEngine engine = FlutterEngineCache.getInstance().get(id);
        // Taken out of the cache before destroy, so no lookup can hand out a destroyed engine.
        FlutterEngineCache.getInstance().remove(id);
        engineIds.remove(id);
        if (engine != null) {
            engine.destroy();
        }
    }

    /** Destroys every engine this provider created. */
    void release() {
        // Iterates over a copy because remove changes engineIds during the loop.
        for (String id : engineIds.toArray(new String[0])) {
            remove(id);
        }
    }

    String entryPointName() {
        return ENTRY_POINT;
    }
}

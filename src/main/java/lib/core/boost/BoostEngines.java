/*
 * Finds or creates the engine a boost page talks to and wraps its Dart executor in a new
 * BoostChannel on each call. Engines created here are cached by id, so later pages with that id
 * reuse them until releaseEngine destroys them.
 */
package lib.core.boost;

import android.app.Activity;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;

/**
 * Engines of boost pages: a page talks to Dart over a BoostChannel on the engine it shows (its
 * own, or the one cached under its engine id), and the cached engine is released with the page.
 */
public final class BoostEngines {
    private static final BoostEngines INSTANCE = new BoostEngines();

    private BoostEngines() {
    }

    public static BoostEngines getInstance() {
        return INSTANCE;
    }

    public static String getDartEntrypoint() {
        return "main";
    }

    /**
     * A channel on the page's engine (pageEngine, which the page passes in, as its getter is
     * protected); without one, an engine is created and cached under engineId.
     */
    public BoostChannel obtainChannel(String engineId, Activity activity, FlutterEngine pageEngine) {
        // Lookup order: the page's own engine, then the cache, then a new engine.
        FlutterEngine engine = pageEngine;
        if (engine == null && engineId != null) {
            engine = FlutterEngineCache.getInstance().get(engineId);
        }
        if (engine == null) {
            engine = new FlutterEngine(activity);
            // Without an id the new engine is not cached, so each such call makes another one.
            if (engineId != null) {
                FlutterEngineCache.getInstance().put(engineId, engine);
            }
        }
        return new BoostChannel(engine.getDartExecutor());
    }

    /** Uncaches and destroys the engine cached under engineId (a page's own engine goes with the page). */
    public void releaseEngine(String engineId) {
        if (engineId == null) {
            return;
        }
        FlutterEngine engine = FlutterEngineCache.getInstance().get(engineId);
        // Removed from the cache before it is destroyed, so no later lookup returns a destroyed
        // engine; an unknown id does nothing.
        FlutterEngineCache.getInstance().remove(engineId);
        if (engine != null) {
            engine.destroy();
        }
    }
}

/*
 * Base for the Flutter tests, which need a process-like fresh start. Before each test it clears
 * the saved user and destroys every cached engine, so no page can reuse an engine or session from
 * an earlier test. Each engine is removed from the cache before it is destroyed. Subclasses call
 * toLoginScreen first because it is the only place that assigns app, and the other helpers use
 * that field.
 */
package com.telrevex.pro.flutter;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.telrevex.pro.UserManager;
import com.telrevex.pro.start.AppDriver;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;

import org.junit.After;
import org.junit.Before;

import java.util.function.BooleanSupplier;

/** The app from its start up to the login screen, in a fresh process (no user, no Flutter engines). */
abstract class FlutterAppTest {
    /**
     * Null until toLoginScreen runs; tearDown stops it only when it was set.
     */
    AppDriver app;

    /** Robolectric keeps static fields between tests; a new process has no cached user or engine. */
    @Before
    public void freshProcess() {
        UserManager.getInstance().saveUser(null);
        FlutterEngineCache cache = FlutterEngineCache.getInstance();
        for (String id : cache.ids()) {
            FlutterEngine engine = cache.get(id);
            cache.remove(id);
            engine.destroy();
        }
    }

    @After
    public void tearDown() {
        if (app != null) {
            app.stop();
        }
    }

    /** Launcher -> privacy dialog -> (2 s splash) -> login screen, with the overlay question declined. */
    AppDriver toLoginScreen() {
        app = new AppDriver().start().toLoginScreen();
        return app;
    }

    /** Starts an activity from the screen on top, as a native button would, and waits for it on top. */
    void startFromScreen(Intent intent) {
        app.current().startActivity(intent);
        // Compares class names, so the intent must name an explicit component, and a null
        // component throws. The wait is bounded at 2 s.
        app.waitFor(() -> intent.getComponent().getClassName().equals(app.current().getClass().getName()), 2000);
    }

    /**
     * Polls every 50 ms until the condition holds or maxMs has passed, then evaluates it once more
     * for the assertion, with the screen dump as the message. The condition runs on every poll and
     * once at the end, so any side effect it has, such as appending output, is repeated.
     */
    void waitFor(BooleanSupplier condition, long maxMs) {
        long end = System.currentTimeMillis() + maxMs;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            app.waitMs(50);
        }
        assertTrue(app.screen(), condition.getAsBoolean());
    }
}

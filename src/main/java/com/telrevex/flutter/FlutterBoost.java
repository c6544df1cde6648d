/*
 * A lazily created singleton that owns a DefaultFlutterEngineProvider, plus static helpers that
 * open MyFlutterMainActivity with a route name and an optional argument map, or build a
 * MyFlutterFragment on a newly created cached engine. init must run before the engine methods are
 * used: createEngine and remove allow a missing provider, but generateMethodChannel,
 * createAndRunEngineById and entryPointName use it directly. Engines are found by name and created
 * and started when absent.
 */
package com.telrevex.flutter;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.telrevex.pro.App;

import io.flutter.embedding.android.FlutterFragment;
import io.flutter.embedding.engine.FlutterEngine;

import java.io.Serializable;
import java.util.Map;

public final class FlutterBoost {
    /**
     * Null until init is called.
     */
    private DefaultFlutterEngineProvider engineProvider;

    private FlutterBoost() {
    }

    public void init(Application application) {
        engineProvider = new DefaultFlutterEngineProvider(application);
    }

    private static FlutterBoost mBoost;

    /**
     * Creates the single instance on first call; init is a separate step.
     */
    public static FlutterBoost getInstance() {
        if (mBoost == null) {
            mBoost = new FlutterBoost();
        }
        return mBoost;
    }

    public static void release() {
        getInstance()._release0();
    }

    public static void startActivity(Context context, String routeName) {
        startActivity(context, routeName, null);
    }

    public static void startActivity(Context context, String routeName, Map<String, Object> arguments) {
        // A live Activity starts the screen in its own task with no extra flags.
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            context.startActivity(build(context, routeName, arguments));
        } else {
            Activity activity = App.getCurrentActivity();
            // By operator precedence this reads (activity != null && API >= O) ?
            // isActivityTransitionRunning() : true; for example, a current activity on API 25
            // gives true.
            boolean isTransition = activity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? activity.isActivityTransitionRunning() : true;
            // When no usable activity is found or no transition is running, the intent is launched
            // from the given context with FLAG_ACTIVITY_NEW_TASK, which a non-Activity context
            // needs.
            if (activity == null || activity.isFinishing() || !isTransition) {
                Intent intent = build(context, routeName, arguments);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                context.startActivity(intent);
            } else {
                // Otherwise the current activity launches the screen, with no new-task flag.
                activity.startActivity(build(activity, routeName, arguments));
            }
        }
    }

    /**
     * The Flutter activity reads the extras "routeName" and "arguments"; the map must be
     * Serializable or the cast throws ClassCastException.
     */
    public static Intent build(Context context, String routeName, Map<String, Object> arguments) {
        Intent intent = new Intent(context, MyFlutterMainActivity.class);
        intent.putExtra("routeName", routeName);
        if (arguments != null) {
            intent.putExtra("arguments", (Serializable) arguments);
        }
        return intent;
    }

    /**
     * Each call makes a new engine, which is destroyed with the fragment; the cast to T is
     * unchecked.
     */
    public static <T extends FlutterFragment> T fragment(Context context, String routeName, Map<String, Object> arguments) {
        String engineId = getInstance().createEngine(context);
        T fragment = (T) new MyFlutterFragment.MyCachedEngineFragmentBuilder(engineId)
                .arguments(arguments)
                .routeName(routeName)
                .destroyEngineWithFragment(true)
                .build();
        return fragment;
    }

    /**
     * Reuses the engine registered under name or creates and starts one, then opens a channel on
     * its DartExecutor.
     */
    public JavaMethodChannel generateMethodChannel(String name, Object channelName) {
        FlutterEngine engine = (FlutterEngine) engineProvider.getFlutterEngine(name);
        if (engine == null) {
            engine = (FlutterEngine) engineProvider.createAndRunEngineById(name);
        }
        return new JavaMethodChannel(engine.getDartExecutor(), channelName);
    }


    public FlutterEngine createAndRunEngineById(String name) {
        FlutterEngine engine = (FlutterEngine) engineProvider.getFlutterEngine(name);
        if (engine == null) {
            engine = (FlutterEngine) engineProvider.createAndRunEngineById(name);
        }
        return engine;
    }

    /**
     * The context is not used; the result is an empty id when init has not run.
     */
    public String createEngine(Context context) {
        return engineProvider == null ? "" : engineProvider.createAndRunEngine();
    }

    public void remove(String id) {
        if (engineProvider != null) {
            engineProvider.remove(id);
        }
    }

    private void _release0() {
        if (engineProvider != null) {
            engineProvider.release();
        }
    }

    /**
     * Reads mBoost directly, so getInstance and init must have run first.
     */
    static String entryPointName() {
        return mBoost.engineProvider.entryPointName();
    }
}

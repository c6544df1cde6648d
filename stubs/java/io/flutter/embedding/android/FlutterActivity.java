// Stand-in for Flutter's FlutterActivity: an activity on a (cached or own) FlutterEngine that shows a blank page with the route name and passes activity results to the engine's plugins.
package io.flutter.embedding.android;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import io.flutter.FlutterInjector;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.embedding.engine.dart.DartExecutor;

/**
 * No onBackPressed here, so back finishes the activity at once; Flutter's FlutterActivity first
 * sends popRoute to Dart's navigator.
 */
public class FlutterActivity extends FragmentActivity {
    public static final String EXTRA_CACHED_ENGINE_ID = "cached_engine_id";
    public static final String EXTRA_INITIAL_ROUTE = "route";

    private FlutterEngine flutterEngine;
    private boolean ownsEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flutterEngine = obtainEngine();
        flutterEngine.getPlatformChannel().setPlatformMessageHandler(new ClipboardPlatformHandler(this));
        flutterEngine.getActivityControlSurface().attachToActivity(this, getLifecycle());
        configureFlutterEngine(flutterEngine);
        TextView page = new TextView(this);
        page.setGravity(Gravity.CENTER);
        page.setText(getInitialRoute());
        setContentView(page);
    }

    /** The cached engine under getCachedEngineId(), put there if missing; otherwise an engine of this activity's own. */
    private FlutterEngine obtainEngine() {
        String id = getCachedEngineId();
        FlutterEngine engine = id == null ? null : FlutterEngineCache.getInstance().get(id);
        // An id with no cached engine gets a new engine put in the cache here, whereas Flutter's
        // FlutterActivity throws IllegalStateException for it.
        if (engine == null) {
            engine = new FlutterEngine(this);
            if (id != null) {
                FlutterEngineCache.getInstance().put(id, engine);
            } else {
                ownsEngine = true;
            }
        }
        if (!engine.getDartExecutor().isExecutingDart()) {
            engine.getDartExecutor().executeDartEntrypoint(new DartExecutor.DartEntrypoint(
                    FlutterInjector.instance().flutterLoader().findAppBundlePath(), getDartEntrypointFunctionName()));
        }
        return engine;
    }

    public String getCachedEngineId() {
        return getIntent().getStringExtra(EXTRA_CACHED_ENGINE_ID);
    }

    public String getDartEntrypointFunctionName() {
        return "main";
    }

    /** The page's route: the app's "routeName" extra, else Flutter's "route" extra, else "/". */
    public String getInitialRoute() {
        Intent intent = getIntent();
        String route = intent.getStringExtra("routeName");
        if (TextUtils.isEmpty(route)) {
            route = intent.getStringExtra(EXTRA_INITIAL_ROUTE);
        }
        return TextUtils.isEmpty(route) ? "/" : route;
    }

    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }

    /**
     * Empty in this stub; Flutter's FlutterActivity registers the generated plugins here when the
     * engine is not supplied from a cache.
     */
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (flutterEngine != null) {
            flutterEngine.getActivityControlSurface().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (flutterEngine != null) {
            flutterEngine.getActivityControlSurface().onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onDestroy() {
        releaseEngine();
        super.onDestroy();
    }

    /** Lets the engine go; onDestroy does it itself, so a subclass's own release() (KeyListenerActivity has one) does not replace it. */
    public void release() {
        releaseEngine();
    }

    /** Detaches the plugins from this activity and destroys the engine when it is this activity's own. */
    private void releaseEngine() {
        if (flutterEngine != null) {
            if (flutterEngine.getActivityControlSurface().isAttachedTo(this)) {
                flutterEngine.getActivityControlSurface().detachFromActivity();
            }
            if (ownsEngine) {
                flutterEngine.destroy();
            }
            flutterEngine = null;
        }
    }
}

// Stand-in for Flutter's FlutterFragment: a fragment on a (cached or own) FlutterEngine that shows a blank view with the route name.
package io.flutter.embedding.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import io.flutter.FlutterInjector;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodChannel;

public class FlutterFragment extends Fragment {
    protected static final String ARG_CACHED_ENGINE_ID = "cached_engine_id";
    protected static final String ARG_DESTROY_ENGINE_WITH_FRAGMENT = "destroy_engine_with_fragment";
    protected static final String ARG_INITIAL_ROUTE = "initial_route";

    private FlutterEngine flutterEngine;
    private boolean ownsEngine;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        String id = getCachedEngineId();
        flutterEngine = id == null ? null : FlutterEngineCache.getInstance().get(id);
        // As in FlutterActivity, an unknown cached id makes and caches a new engine; Flutter's
        // FlutterFragment throws IllegalStateException instead.
        if (flutterEngine == null) {
            flutterEngine = new FlutterEngine(context);
            if (id != null) {
                FlutterEngineCache.getInstance().put(id, flutterEngine);
            } else {
                ownsEngine = true;
            }
        }
        if (!flutterEngine.getDartExecutor().isExecutingDart()) {
            flutterEngine.getDartExecutor().executeDartEntrypoint(DartExecutor.DartEntrypoint.createDefault());
        }
        flutterEngine.getPlatformChannel().setPlatformMessageHandler(new ClipboardPlatformHandler(context));
        if (getActivity() != null) {
            flutterEngine.getActivityControlSurface().attachToActivity(getActivity(), getLifecycle());
        }
        configureFlutterEngine(flutterEngine);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView page = new TextView(inflater.getContext());
        page.setGravity(Gravity.CENTER);
        page.setText(getInitialRoute());
        return page;
    }

    public String getCachedEngineId() {
        Bundle args = getArguments();
        return args == null ? null : args.getString(ARG_CACHED_ENGINE_ID);
    }

    /** The route: the app's "routeName" argument, else Flutter's "initial_route", else "/". */
    public String getInitialRoute() {
        Bundle args = getArguments();
        String route = args == null ? null : args.getString("routeName");
        if (TextUtils.isEmpty(route) && args != null) {
            route = args.getString(ARG_INITIAL_ROUTE);
        }
        return TextUtils.isEmpty(route) ? "/" : route;
    }

    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }

    /**
     * Empty in this stub; Flutter's FlutterFragment passes the engine on to its activity when that
     * activity implements FlutterEngineConfigurator.
     */
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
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

    /**
     * The host's back press: Dart's navigator is asked to pop its route. With no Dart navigator to
     * answer, the page is its only route, and the host closes as SystemNavigator.pop does.
     */
    public void onBackPressed() {
        MethodChannel.RecordingResult popped = new MethodChannel.RecordingResult();
        if (flutterEngine != null) {
            new MethodChannel(flutterEngine.getDartExecutor(), "flutter/navigation").invokeMethod("popRoute", null, popped);
        }
        if (popped.notImplemented && getActivity() != null) {
            getActivity().finish();
        }
    }

    /** An intent with a route ("route" extra or data) is pushed to Dart's navigator. */
    public void onNewIntent(Intent intent) {
        String route = intent == null ? null : intent.getStringExtra(FlutterActivity.EXTRA_INITIAL_ROUTE);
        if (route == null && intent != null && intent.getData() != null) {
            route = intent.getData().toString();
        }
        if (route != null) {
            toDart("flutter/navigation", "pushRoute", route);
        }
    }

    public void onPostResume() {
        toDart("flutter/lifecycle", "AppLifecycleState.resumed", null);
    }

    /**
     * Flutter's FlutterFragment forwards this to the plugins through the activity control surface,
     * not as a lifecycle state sent to Dart.
     */
    public void onUserLeaveHint() {
        toDart("flutter/lifecycle", "AppLifecycleState.inactive", null);
    }

    /** The system is short of memory: Dart is told to free what it can. */
    public void onTrimMemory(int level) {
        if (level >= android.content.ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW) {
            toDart("flutter/system", "memoryPressure", null);
        }
    }

    private void toDart(String channel, String method, Object arguments) {
        if (flutterEngine != null) {
            // Every message goes as a method call; Flutter itself sends lifecycle states as plain
            // strings and memory pressure as a JSON message, not as method calls.
            new MethodChannel(flutterEngine.getDartExecutor(), channel).invokeMethod(method, arguments);
        }
    }

    /** Lets the activity go; the engine is destroyed (and uncached) when it is this fragment's own or the builder asked for it. */
    @Override
    public void onDetach() {
        if (flutterEngine != null) {
            if (getActivity() != null && flutterEngine.getActivityControlSurface().isAttachedTo(getActivity())) {
                flutterEngine.getActivityControlSurface().detachFromActivity();
            }
            Bundle args = getArguments();
            if (ownsEngine || (args != null && args.getBoolean(ARG_DESTROY_ENGINE_WITH_FRAGMENT, false))) {
                String id = getCachedEngineId();
                if (id != null && FlutterEngineCache.getInstance().get(id) == flutterEngine) {
                    FlutterEngineCache.getInstance().remove(id);
                }
                flutterEngine.destroy();
            }
            flutterEngine = null;
        }
        super.onDetach();
    }

    /** Builds a fragment (of the given subclass) that shows the engine cached under engineId. */
    public static class CachedEngineFragmentBuilder {
        private final Class<? extends FlutterFragment> fragmentClass;
        private final String engineId;
        private boolean destroyEngineWithFragment;

        protected CachedEngineFragmentBuilder(Class<? extends FlutterFragment> subclass, String engineId) {
            this.fragmentClass = subclass;
            this.engineId = engineId;
        }

        public CachedEngineFragmentBuilder destroyEngineWithFragment(boolean destroyEngineWithFragment) {
            this.destroyEngineWithFragment = destroyEngineWithFragment;
            return this;
        }

        protected Bundle createArgs() {
            Bundle args = new Bundle();
            args.putString(ARG_CACHED_ENGINE_ID, engineId);
            args.putBoolean(ARG_DESTROY_ENGINE_WITH_FRAGMENT, destroyEngineWithFragment);
            return args;
        }

        @SuppressWarnings("unchecked")
        public <T extends FlutterFragment> T build() {
            try {
                T fragment = (T) fragmentClass.getDeclaredConstructor().newInstance();
                fragment.setArguments(createArgs());
                return fragment;
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("Could not instantiate " + fragmentClass.getName(), e);
            }
        }
    }
}

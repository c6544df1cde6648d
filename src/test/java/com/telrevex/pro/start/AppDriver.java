package com.telrevex.pro.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.media.projection.MediaProjectionManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;

import core.app.net.HttpClient;
import io.flutter.plugin.common.MethodChannel;
import stub.server.BackendServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Runs the app under Robolectric the way Android does: the manifest's Application is already
 * created by Robolectric, the MAIN/LAUNCHER activity is started, and every activity or service the
 * app starts is started too. Each step returns a text dump of the screen.
 */
public class AppDriver {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Service> services = new ArrayList<>();
    /** A screen started for a result: the screen that asked, and its request, answered when the screen finishes. */
    private final Map<Activity, Activity> askedBy = new HashMap<>();
    private final Map<Activity, ShadowActivity.IntentForResult> asked = new HashMap<>();
    private BackendServer server;
    /** Toasts shown before the current step began; screen() lists the ones after it. */
    private int toastMark;
    private final DartCaller dart = new DartCaller();

    /**
     * Starts the backend stand-in on loopback, points the app's one server setting at it, then
     * starts the launcher activity named by the manifest and follows what it starts.
     */
    public AppDriver start() {
        // a bound service runs for real: Robolectric creates it and hands its onBind binder to the connection
        System.setProperty("robolectric.bindRealServices", "true");
        server = BackendServer.start();
        HttpClient.setBaseUrl(server.baseUrl());
        likeADevice();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        if (found.isEmpty()) {
            throw new IllegalStateException("no MAIN/LAUNCHER activity in the manifest");
        }
        main.setComponent(new ComponentName(app, found.get(0).activityInfo.name));
        launch(main, null);
        settle();
        return this;
    }

    /** What Android sets up for an installed app and that the host lacks. */
    private void likeADevice() {
        // The app's uid belongs to its package; there is a primary external storage volume; the
        // native library directory is named by the ABI.
        shadowOf(app.getPackageManager()).setPackagesForUid(Process.myUid(), app.getPackageName());
        ShadowEnvironment.addExternalDir("emulated/0");
        ApplicationInfo info = app.getApplicationInfo();
        if (info.nativeLibraryDir == null) {
            String abi = Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
            String isa = abi.startsWith("arm64") ? "arm64" : abi.startsWith("arm") ? "arm" : abi.isEmpty() ? "x86_64" : abi;
            info.nativeLibraryDir = new File(info.dataDir, "lib/" + isa).getPath();
        }
        // an installed package is signed: its certificate here is the digest of its name
        for (PackageInfo installed : app.getPackageManager().getInstalledPackages(0)) {
            PackageInfo mutable = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(installed.packageName);
            if (mutable != null && mutable.signatures == null) {
                try {
                    mutable.signatures = new Signature[]{new Signature(MessageDigest.getInstance("SHA-256")
                            .digest(installed.packageName.getBytes(StandardCharsets.UTF_8)))};
                } catch (NoSuchAlgorithmException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        likeACameraPhone();
    }

    /**
     * A phone's capture hardware: a back and a front camera, storage with room to spare, a screen
     * brightness setting, a SIM card on a mobile network with WiFi off, a gallery of the pictures on
     * its storage, a player for the media files on it. What the cameras and recorders take is
     * named by {@link #capture(File)}.
     */
    private void likeACameraPhone() {
        Capture.set(null);
        for (int facing : new int[]{Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT}) {
            Camera.CameraInfo camera = new Camera.CameraInfo();
            camera.facing = facing;
            camera.orientation = facing == Camera.CameraInfo.CAMERA_FACING_BACK ? 90 : 270;
            ShadowCamera.addCameraInfo(facing, camera);
        }
        // 64 GiB of 4 KiB blocks, a quarter of them free
        ShadowStatFs.registerStats("/", 16 * 1024 * 1024, 4 * 1024 * 1024, 4 * 1024 * 1024);
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128);
        ProviderInfo media = new ProviderInfo();
        media.authority = MediaStore.AUTHORITY;
        GalleryProvider gallery = new GalleryProvider();
        gallery.attachInfo(app, media);
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, gallery);
        ShadowTelephonyManager phone = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        phone.setSimState(TelephonyManager.SIM_STATE_READY);
        phone.setSimSerialNumber("89860000000000000001");
        phone.setSimOperator("46000");
        phone.setNetworkOperator("46000");
        phone.setDataNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        // a media file on the phone plays for the length its MP4 header gives
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            File file = new File(source.toString().replaceFirst("^file://", ""));
            return file.isFile() ? new ShadowMediaPlayer.MediaInfo(Mp4.durationMs(file), 100) : null;
        });
    }

    /** Puts a copy of a picture into the phone's gallery (its camera folder), as one taken earlier. */
    public AppDriver gallery(File picture) throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        dir.mkdirs();
        Files.copy(picture.toPath(), new File(dir, picture.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        return this;
    }

    /** The file whose content the cameras, the microphone and the screen recorder take from now on. */
    public AppDriver capture(File file) {
        Capture.set(file);
        return this;
    }

    public BackendServer server() {
        return server;
    }

    public void stop() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (!stack.get(i).get().isDestroyed()) {
                stack.get(i).pause().stop().destroy();
            }
        }
        if (server != null) {
            server.stop();
        }
    }

    public Activity current() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity a = stack.get(i).get();
            if (!a.isFinishing() && !a.isDestroyed()) {
                return a;
            }
        }
        return null;
    }

    /**
     * Clicks a view found by its id name or its text (or the clickable view or list row holding
     * it), in the popup or dialog on top first, then the screen.
     */
    public AppDriver click(String target) {
        markToasts();
        View v = find(target);
        if (v == null) {
            throw new IllegalArgumentException("nothing to click: " + target);
        }
        // a tap on a plain text lands on the first clickable view or list row that holds it, as a touch would
        for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
            if (p.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) p.getParent();
                int position = list.getPositionForView(p);
                list.performItemClick(p, position, list.getItemIdAtPosition(position));
                settle();
                return this;
            }
            if (p.isClickable()) {
                v = p;
                break;
            }
        }
        v.performClick();
        settle();
        return this;
    }

    public AppDriver type(String idName, String text) {
        markToasts();
        View v = find(idName);
        if (!(v instanceof EditText)) {
            throw new IllegalArgumentException("no text field: " + idName);
        }
        ((EditText) v).setText(text);
        settle();
        return this;
    }

    /** Starts an activity of the manifest by its class name, as the system starts an entry point. */
    public AppDriver open(String className) {
        markToasts();
        launch(new Intent().setClassName(app, className), null);
        settle();
        return this;
    }

    public AppDriver back() {
        markToasts();
        List<View> popups = popups();
        Dialog d = topDialog();
        if (!popups.isEmpty()) {
            // back closes the popup on top, as its window does on Android
            View top = popups.get(popups.size() - 1);
            top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        } else if (d != null) {
            d.onBackPressed();
        } else if (current() != null) {
            current().onBackPressed();
        }
        settle();
        return this;
    }

    /**
     * Plays the web page on screen following a link to url: the app's web view client is asked
     * first (shouldOverrideUrlLoading), as for a tap on a link; when it does not take the link, the
     * page loads it.
     */
    public AppDriver link(String url) {
        markToasts();
        WebView web = current() == null ? null : webView(current().getWindow().getDecorView());
        if (web == null) {
            throw new IllegalArgumentException("no web page on screen");
        }
        WebViewClient client = shadowOf(web).getWebViewClient();
        if (client == null || !client.shouldOverrideUrlLoading(web, url)) {
            web.loadUrl(url);
        }
        settle();
        return this;
    }

    private static WebView webView(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Lets real time pass (background threads, Rx timers) while the main looper runs. */
    public AppDriver waitMs(long ms) {
        markToasts();
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
            follow();
        }
        settle();
        return this;
    }

    public AppDriver shot(String file) throws IOException {
        View root = topDialog() != null ? topDialog().getWindow().getDecorView() : current().getWindow().getDecorView();
        int w = Math.max(root.getWidth(), 1), h = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return this;
    }

    /**
     * Plays Dart: calls method on channel with JSON arguments on the current Flutter engine (the
     * engine on screen, the cached ones, those of running services: the first with a handler for
     * channel) and returns the printed answer (result, error, not implemented or no answer),
     * followed by the events sent to the event channels Dart listens on (see DartCaller).
     */
    public String call(String channel, String method, String jsonArgs) {
        return dart.describe(invoke(channel, method, jsonArgs));
    }

    /** The answer behind call(); one that comes later is waited for, up to 3 s, while the main thread runs. */
    public MethodChannel.RecordingResult invoke(String channel, String method, String jsonArgs) {
        markToasts();
        settle();
        MethodChannel.RecordingResult result = dart.invoke(DartCaller.engines(current(), services), channel, method, jsonArgs);
        long end = System.currentTimeMillis() + 3000;
        while (!result.answered && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
            follow();
        }
        settle();
        return result;
    }

    /** The screen as text: activity class, then each visible text with its view id name. */
    public String screen() {
        StringBuilder sb = new StringBuilder();
        Activity a = current();
        sb.append("screen: ").append(a == null ? "(none)" : a.getClass().getName()).append('\n');
        if (a != null) {
            dump(a.getWindow().getDecorView(), sb, "  ");
        }
        for (Dialog d : shownDialogs()) {
            sb.append("dialog: ").append(d.getClass().getName()).append('\n');
            dump(d.getWindow().getDecorView(), sb, "  ");
        }
        for (View p : popups()) {
            sb.append("popup:\n");
            dump(p, sb, "  ");
        }
        List<Toast> toasts = shadowOf(app).getShownToasts();
        for (int i = toastMark; i < toasts.size(); i++) {
            sb.append("toast: ").append(toastText(toasts.get(i))).append('\n');
        }
        return sb.toString();
    }

    /** The text of the last toast shown (a plain toast's text, or the text view of a custom one), or null. */
    public String latestToast() {
        Toast t = ShadowToast.getLatestToast();
        return t == null ? null : toastText(t);
    }

    private static String toastText(Toast t) {
        if (t.getView() instanceof TextView) {
            return ((TextView) t.getView()).getText().toString();
        }
        return t == ShadowToast.getLatestToast() ? ShadowToast.getTextOfLatestToast() : "";
    }

    private void markToasts() {
        toastMark = shadowOf(app).getShownToasts().size();
    }

    // ------------------------------------------------------------------------------------------

    private void settle() {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!follow()) {
                break;
            }
        }
    }

    /** Starts what the app asked to start; true if anything was started or finished. */
    private boolean follow() {
        boolean changed = false;
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            // every start is logged a second time with its request code (-1 when no result is asked), in the same order
            ShadowActivity.IntentForResult request = stack.isEmpty() ? null : shadowOf(stack.get(stack.size() - 1).get()).getNextStartedActivityForResult();
            if (request != null && (request.intent != next || request.requestCode < 0)) {
                request = null;
            }
            if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction())) {
                grantRequestedPermissions();
            } else {
                launch(next, request);
            }
            changed = true;
        }
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            startService(service);
            changed = true;
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            if (c.get().isFinishing() && !c.get().isDestroyed()) {
                showSurfaces(c.get().getWindow().getDecorView(), false);
                c.pause().stop().destroy();
                stack.remove(i);
                answer(c.get());
                changed = true;
            }
        }
        if (changed) {
            Activity top = current();
            if (top != null) {
                for (ActivityController<? extends Activity> c : stack) {
                    if (c.get() == top) {
                        // the screen under a finished one comes back to the front, as on Android
                        Lifecycle.State state = top instanceof LifecycleOwner
                                ? ((LifecycleOwner) top).getLifecycle().getCurrentState() : Lifecycle.State.RESUMED;
                        if (state == Lifecycle.State.CREATED) {
                            c.restart();
                        }
                        if (!state.isAtLeast(Lifecycle.State.RESUMED)) {
                            c.resume();
                        }
                        c.visible();
                    }
                }
            }
        }
        return changed;
    }

    /** Plays the system's permission dialog: the user allows what the screen asked for. */
    private void grantRequestedPermissions() {
        Activity a = current();
        ShadowActivity.PermissionsRequest request = a == null ? null : shadowOf(a).getLastRequestedPermission();
        if (request == null) {
            return;
        }
        shadowOf(app).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        System.out.println("(permissions allowed: " + String.join(", ", request.requestedPermissions) + ")");
        // answered through the activity's own dispatch, which also ends the pending request (one at a time)
        Intent answer = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        try {
            Method dispatch = Activity.class.getDeclaredMethod("dispatchRequestPermissionsResult", int.class, Intent.class);
            dispatch.setAccessible(true);
            dispatch.invoke(a, request.requestCode, answer);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private void launch(Intent intent, ShadowActivity.IntentForResult request) {
        Class<? extends Activity> cls;
        try {
            ComponentName cn = intent.getComponent() != null ? intent.getComponent() : resolve(intent);
            if (cn == null || !cn.getPackageName().equals(app.getPackageName())) {
                if (isScreenCaptureQuestion(intent) && request != null) {
                    // the system asks whether the app may record the screen: the user allows it
                    System.out.println("(screen capture allowed)");
                    shadowOf(current()).internalCallDispatchActivityResult(null, request.requestCode, Activity.RESULT_OK, new Intent());
                    return;
                }
                System.out.println("(not handled in the app: " + intent + ")");
                backOutOfForResult(request);
                return;
            }
            cls = (Class<? extends Activity>) Class.forName(cn.getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (int i = 0; i < stack.size(); i++) {
                ActivityController<? extends Activity> c = stack.get(i);
                if (c.get().getClass() == cls && !c.get().isFinishing()) {
                    while (stack.size() > i + 1) {
                        ActivityController<? extends Activity> above = stack.remove(stack.size() - 1);
                        if (!above.get().isDestroyed()) {
                            above.get().finish();
                            above.pause().stop().destroy();
                        }
                        answer(above.get());
                    }
                    c.newIntent(intent).resume();
                    return;
                }
            }
        }
        ActivityController<? extends Activity> top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (top != null && !top.get().isFinishing()) {
            top.pause();
        }
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
        stack.add(c);
        if (request != null && top != null) {
            askedBy.put(c.get(), top.get());
            asked.put(c.get(), request);
        }
        c.setup();
        showSurfaces(c.get().getWindow().getDecorView(), true);
        if (top != null && !top.get().isFinishing() && !top.get().isDestroyed()) {
            top.stop();
        }
    }

    /**
     * The window's surfaces come and go with the screen, as the system's compositor makes them:
     * each SurfaceView's holder callbacks hear of it once the screen shows, and again when it goes.
     */
    private static void showSurfaces(View v, boolean shown) {
        if (v instanceof SurfaceView) {
            ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) v).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                if (shown) {
                    callback.surfaceCreated(holder);
                    callback.surfaceChanged(holder, PixelFormat.RGBA_8888, v.getWidth(), v.getHeight());
                } else {
                    callback.surfaceDestroyed(holder);
                }
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                showSurfaces(((ViewGroup) v).getChildAt(i), shown);
            }
        }
    }

    private boolean isScreenCaptureQuestion(Intent intent) {
        MediaProjectionManager manager = (MediaProjectionManager) app.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        ComponentName question = manager == null ? null : manager.createScreenCaptureIntent().getComponent();
        return question != null && question.equals(intent.getComponent());
    }

    /** A screen outside the app that was asked for a result: the user backs out of it (RESULT_CANCELED). */
    private void backOutOfForResult(ShadowActivity.IntentForResult request) {
        Activity top = current();
        if (request != null && top != null) {
            shadowOf(top).internalCallDispatchActivityResult(null, request.requestCode, Activity.RESULT_CANCELED, null);
        }
    }

    /** A finished screen that was started for a result answers the screen that asked, as on Android. */
    private void answer(Activity finished) {
        Activity caller = askedBy.remove(finished);
        ShadowActivity.IntentForResult request = asked.remove(finished);
        if (caller != null && !caller.isDestroyed()) {
            shadowOf(caller).internalCallDispatchActivityResult(null, request.requestCode,
                    shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        }
    }

    /** True when the app has bound the service, which Robolectric then runs itself. */
    private static boolean isBound(ComponentName service) {
        return boundRecord(service) != null;
    }

    /** Robolectric's record of the bound service, or null. */
    private static Object boundRecord(ComponentName service) {
        try {
            Object shadow = Shadow.extract(ShadowInstrumentation.getInstrumentation());
            Field f = ShadowInstrumentation.class.getDeclaredField("realBoundServices");
            f.setAccessible(true);
            Object bound = f.get(shadow);
            Field records = bound.getClass().getDeclaredField("records");
            records.setAccessible(true);
            return ((Map<?, ?>) records.get(bound)).get(service);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The running instance of a bound service (a started one is the same instance, as on Android). */
    private static Service boundInstance(ComponentName service) {
        Object record = boundRecord(service);
        try {
            Field f = record.getClass().getDeclaredField("service");
            f.setAccessible(true);
            return (Service) f.get(record);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private ComponentName resolve(Intent intent) {
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        return info == null ? null : new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) {
        if (isBound(intent.getComponent())) {
            Service bound = boundInstance(intent.getComponent());
            if (bound != null) {
                bound.onStartCommand(intent, 0, services.size() + 1);
            }
            return;
        }
        try {
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            services.add(Robolectric.buildService(cls, intent).create().startCommand(0, services.size() + 1).get());
        } catch (ClassNotFoundException | RuntimeException e) {
            System.out.println("(service not started: " + intent + ": " + e + ")");
        }
    }

    private List<Dialog> shownDialogs() {
        List<Dialog> list = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) {
                list.add(d);
            }
        }
        return list;
    }

    private Dialog topDialog() {
        List<Dialog> list = shownDialogs();
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    /** The popup windows and drop-down menus showing, the one on top last. */
    private static List<View> popups() {
        List<View> list = new ArrayList<>();
        try {
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Object instance = global.getMethod("getInstance").invoke(null);
            for (Object v : (List<?>) global.getMethod("getWindowViews").invoke(instance)) {
                View root = (View) v;
                if (root.getClass().getName().startsWith(PopupWindow.class.getName()) && root.isShown()) {
                    list.add(root);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return list;
    }

    private View find(String target) {
        List<View> popups = popups();
        for (int i = popups.size() - 1; i >= 0; i--) {
            View v = find(popups.get(i), target);
            if (v != null) {
                return v;
            }
        }
        Dialog d = topDialog();
        View v = d == null ? null : find(d.getWindow().getDecorView(), target);
        if (v == null && current() != null) {
            v = find(current().getWindow().getDecorView(), target);
        }
        return v;
    }

    private View find(View v, String target) {
        if (!v.isShown()) {
            return null;
        }
        if (target.equals(idName(v)) || (v instanceof TextView && target.contentEquals(((TextView) v).getText()))) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = find(g.getChildAt(i), target);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void dump(View v, StringBuilder sb, String indent) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence text = ((TextView) v).getText();
            CharSequence hint = ((TextView) v).getHint();
            if (text.length() > 0 || hint != null) {
                sb.append(indent).append('[').append(idName(v)).append("] ")
                        .append(text.length() > 0 ? text : "(hint: " + hint + ")").append('\n');
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), sb, indent);
            }
        }
    }

    private static String idName(View v) {
        if (v.getId() == View.NO_ID) {
            return "-";
        }
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (Resources.NotFoundException e) {
            return "-";
        }
    }
}

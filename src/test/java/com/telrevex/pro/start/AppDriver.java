/*
 * Acts as a whole device around the app under Robolectric. start() prepares a live sleep process,
 * device features, BackendServer and the HTTP base URL, and then launches the manifest's launcher
 * activity. Each public step marks the toast count, acts on the screen and calls settle().
 * settle() idles the main looper and lets follow() turn every activity start, service start or
 * stop, permission request and finish the app logged into lifecycle calls on the
 * ActivityController list, whose top entry is last. pass() lets real time go by while moving the
 * looper clock by the same amount, so background threads and timers both progress. start() must
 * run before any other step, and stop() ends the run.
 */
package com.telrevex.pro.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.location.Location;
import android.location.LocationManager;
import android.nfc.FormatException;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.StreamConfiguration;
import android.hardware.camera2.params.StreamConfigurationDuration;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.projection.MediaProjectionManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCameraManager;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowSettings;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import com.telrevex.flutter.MyFlutterMainActivity;
import com.telrevex.pro.App;
import com.telrevex.pro.bean.CaseBean;
import com.telrevex.pro.ui.login.LoginRegisterActivity;
import com.telrevex.pro.ui.main.CaseListFragment;
import com.telrevex.pro.ui.main.ContainerActivity;
import com.telrevex.pro.ui.main.MainActivity;

import core.app.net.HttpClient;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.plugin.common.MethodChannel;
import jacky.widget.ImageCodeView;
import stub.server.BackendServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

/**
 * Runs the app under Robolectric the way Android does: the manifest's Application is already
 * created by Robolectric, the MAIN/LAUNCHER activity is started, and every activity or service the
 * app starts is started too. Each step returns a text dump of the screen.
 */
public class AppDriver {

    /**
     * The Application that Robolectric created from the manifest. Every system service and shadow
     * here is reached through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Controllers in start order, with the top screen last. follow() removes finished screens,
     * while screens moved to the back stay in the list and current() skips them.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * Services the driver built itself, in start order. A service the app only bound is held by
     * Robolectric, not here.
     */
    private final List<Service> services = new ArrayList<>();
    /**
     * A live "sleep" process whose pid the app reads as its own. Every crash() replaces it.
     */
    private java.lang.Process process;
    /** A screen started for a result: the screen that asked, and its request, answered when the screen finishes. */
    private final Map<Activity, Activity> askedBy = new HashMap<>();
    /**
     * Keyed by the screen that was started, like askedBy. launch() adds both entries together and
     * answer() removes both.
     */
    private final Map<Activity, ShadowActivity.IntentForResult> asked = new HashMap<>();
    /**
     * Null until start() runs.
     */
    private BackendServer server;
    /** Toasts shown before the current step began; screen() lists the ones after it. */
    private int toastMark;
    /**
     * Plays the Flutter side. It keeps answers that arrived late, and screen() prints them.
     */
    private final DartCaller dart = new DartCaller();
    /** The page each web view was last asked to load, as played here: {url, served HTML or null}. */
    private final Map<WebView, String[]> pages = new WeakHashMap<>();

    /** The surface views whose surface the window has made (see {@link #showSurfaces}). */
    private final Set<SurfaceView> surfaced = Collections.newSetFromMap(new WeakHashMap<>());

    /**
     * Starts the backend stand-in on loopback, points the app's one server setting at it, then
     * starts the launcher activity named by the manifest and follows what it starts.
     */
    public AppDriver start() {
        // a bound service runs for real: Robolectric creates it and hands its onBind binder to the connection
        System.setProperty("robolectric.bindRealServices", "true");
        // a fresh process: no Flutter engine of an earlier run stays cached (the cache is static in this JVM)
        FlutterEngineCache.getInstance().clear();
        // and the OCR plugin's shared state starts as a new process has it (no activity, no lifecycle hook)
        com.zenvatro.ocr_plugin.Shared.currentActivity = null;
        com.zenvatro.ocr_plugin.Shared.binding = null;
        com.zenvatro.ocr_plugin.Shared.isRegisterLifecycle = false;
        // The app gets the pid of a live process before any of its code can run a crash handler.
        newProcess();
        // The server starts first, because its base URL is needed by the next line.
        server = BackendServer.start();
        // From here on, every request the app makes through HttpClient goes to this BackendServer.
        HttpClient.setBaseUrl(server.baseUrl());
        // Device state is set before the first screen, which may already ask for the camera,
        // storage, SIM or NFC.
        likeADevice();
        withNfc();
        // Limiting the intent to the app's own package keeps launcher activities of other
        // installed packages out of the result.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        if (found.isEmpty()) {
            // A manifest without a launcher activity stops the run here, not at the first click.
            throw new IllegalStateException("no MAIN/LAUNCHER activity in the manifest");
        }
        // When several activities match, the first one the package manager returns is started.
        main.setComponent(new ComponentName(app, found.get(0).activityInfo.name));
        // A null request means the first screen was not started for a result.
        launch(main, null);
        // This follows what the first screen starts by itself, for example a splash screen that
        // hands on to the next one.
        settle();
        return this;
    }

    /** What Android sets up for an installed app and that the host lacks. */
    private void likeADevice() {
        // The app's uid belongs to its package; there is a primary external storage volume; the
        // native library directory is named by the ABI.
        shadowOf(app.getPackageManager()).setPackagesForUid(Process.myUid(), app.getPackageName());
        // The primary external volume is used later by file(), through
        // Environment.getExternalStorageDirectory().
        ShadowEnvironment.addExternalDir("emulated/0");
        // a media store with the photos of the camera folder
        HostGallery.takePhotos();
        // HostGallery is registered as the MediaStore provider after its photos are prepared, so
        // the app's first query already finds them.
        Robolectric.setupContentProvider(HostGallery.class, MediaStore.AUTHORITY);
        ApplicationInfo info = app.getApplicationInfo();
        // Only filled in when Robolectric left the path unset; a value that is already set is
        // kept.
        if (info.nativeLibraryDir == null) {
            // An empty ABI list gives "" here, which the next line maps to "x86_64".
            String abi = Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
            // "arm64" must be tested before "arm", because "arm64-v8a" also starts with "arm". For
            // example, "arm64-v8a" becomes "arm64", "armeabi-v7a" becomes "arm", and "x86" stays
            // "x86".
            String isa = abi.startsWith("arm64") ? "arm64" : abi.startsWith("arm") ? "arm" : abi.isEmpty() ? "x86_64" : abi;
            // With "arm64" the path is dataDir + "/lib/arm64".
            info.nativeLibraryDir = new File(info.dataDir, "lib/" + isa).getPath();
        }
        // an installed package is signed: its certificate here is the digest of its name
        for (PackageInfo installed : app.getPackageManager().getInstalledPackages(0)) {
            // The internal mutable record is edited, so later getPackageInfo calls see the change.
            PackageInfo mutable = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(installed.packageName);
            // Packages that already have signatures are left as they are.
            if (mutable != null && mutable.signatures == null) {
                try {
                    // The certificate bytes are the 32-byte SHA-256 digest of the UTF-8 package
                    // name, so they stay the same for that package in every run.
                    mutable.signatures = new Signature[]{new Signature(MessageDigest.getInstance("SHA-256")
                            .digest(installed.packageName.getBytes(StandardCharsets.UTF_8)))};
                } catch (NoSuchAlgorithmException e) {
                    // Every Java platform must provide SHA-256, so this branch only rethrows.
                    throw new IllegalStateException(e);
                }
            }
        }
        likeACameraPhone();
    }

    /**
     * A phone's capture hardware: a back and a front camera, storage with room to spare, a screen
     * brightness setting, a SIM card on a mobile network with WiFi off, a player for the media files on it. What the cameras and recorders take is
     * named by {@link #capture(File)}.
     */
    private void likeACameraPhone() {
        // Capture is set through a static call, so this clears a file chosen by capture(File) in
        // an earlier run in the same JVM.
        Capture.set(null);
        // The facing constants are 0 for back and 1 for front. They also serve as the Camera2 ids
        // "0" and "1" through String.valueOf below.
        for (int facing : new int[]{Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT}) {
            Camera.CameraInfo camera = new Camera.CameraInfo();
            camera.facing = facing;
            // These are the sensor angles of a portrait phone: 90 degrees for the back camera and
            // 270 for the front one.
            camera.orientation = facing == Camera.CameraInfo.CAMERA_FACING_BACK ? 90 : 270;
            ShadowCamera.addCameraInfo(facing, camera);
            // the same camera for Camera2 ("0" back, "1" front) with the sizes it takes
            CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
            // The characteristics object cannot be set directly, so its shadow takes the values.
            ShadowCameraCharacteristics shadow = Shadow.extract(characteristics);
            shadow.set(CameraCharacteristics.LENS_FACING, facing == Camera.CameraInfo.CAMERA_FACING_BACK
                    ? CameraCharacteristics.LENS_FACING_BACK : CameraCharacteristics.LENS_FACING_FRONT);
            // The Camera2 sensor orientation matches the Camera1 one, so both APIs describe the
            // same camera.
            shadow.set(CameraCharacteristics.SENSOR_ORIENTATION, camera.orientation);
            List<StreamConfiguration> outputs = new ArrayList<>();
            // Six sizes in two formats give 12 output configurations per camera.
            for (int[] size : new int[][]{{1920, 1080}, {1280, 720}, {960, 540}, {640, 480}, {640, 360}, {320, 240}}) {
                for (int format : new int[]{ImageFormat.PRIVATE, ImageFormat.YUV_420_888}) {
                    // The last argument false marks each entry as an output stream, not an input
                    // one.
                    outputs.add(new StreamConfiguration(format, size[0], size[1], false));
                }
            }
            // Empty arrays mean no minimum frame durations and no stall durations are declared.
            StreamConfigurationDuration[] none = {};
            // Only plain outputs are described; every other argument of the map is null, empty or
            // false.
            shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, new StreamConfigurationMap(
                    outputs.toArray(new StreamConfiguration[0]), none, none, null, null, null, null, null, null,
                    null, null, null, null, null, null, null, null, false, false));
            // The camera is registered under "0" or "1" together with the characteristics built
            // above.
            shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).addCamera(String.valueOf(facing), characteristics);
        }
        // 64 GiB of 4 KiB blocks, a quarter of them free
        ShadowStatFs.registerStats("/", 16 * 1024 * 1024, 4 * 1024 * 1024, 4 * 1024 * 1024);
        // 128 is the middle of the 0 to 255 brightness range.
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128);
        ShadowTelephonyManager phone = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        // A ready SIM card, with fixed serial and operator codes and LTE data.
        phone.setSimState(TelephonyManager.SIM_STATE_READY);
        phone.setSimSerialNumber("89860000000000000001");
        phone.setSimOperator("46000");
        phone.setNetworkOperator("46000");
        phone.setDataNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        // a media file on the phone plays for the length its MP4 header gives
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            File file = new File(source.toString().replaceFirst("^file://", ""));
            // A source that is not a file gets no media info.
            return file.isFile() ? new ShadowMediaPlayer.MediaInfo(Mp4.durationMs(file), 100) : null;
        });
    }

    /** The file whose content the cameras, the microphone and the screen recorder take from now on. */
    public AppDriver capture(File file) {
        // Capture keeps the file, and everything that captures media reads from it from now on.
        Capture.set(file);
        return this;
    }

    /** The phone has NFC, switched on (the app may use it), and a last known position (the seal screens ask where a seal was read). */
    private void withNfc() {
        // The feature flag and the hardware flag are both set, so getDefaultAdapter returns an
        // adapter.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        ShadowNfcAdapter.setNfcHardwareExists(true);
        // The adapter is switched on, so the app sees NFC as usable.
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
        // NFC is a normal permission: Android grants it when the app is installed
        shadowOf(app).grantPermissions(android.Manifest.permission.NFC);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(39.9087);
        here.setLongitude(116.3975);
        // The fix gets the current time, so a check of its age treats it as fresh.
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    /**
     * Holds an NFC tag of that id to the phone: with an NDEF message (its bytes) it is an NDEF tag
     * (NfcA, Ndef) holding it, else a smart card (NfcA, IsoDep) whose APDUs {@link ShadowChip} answers.
     * As Android does, a screen in reader mode gets it, else the screen on top that asked for tags
     * (foreground dispatch) gets its intent with the tag; otherwise nothing takes it.
     */
    public AppDriver nfc(byte[] id, byte[] ndef) {
        // The mark is set first, so toasts the tag causes are listed by the next screen().
        markToasts();
        NdefMessage message;
        try {
            // A null ndef gives no message, and the tag then becomes an IsoDep smart card.
            message = ndef == null ? null : new NdefMessage(ndef);
        } catch (FormatException e) {
            throw new IllegalArgumentException("not an NDEF message: " + e.getMessage());
        }
        // These are the extras of the second technology in the list. NfcA gets an empty bundle.
        Bundle tech = new Bundle();
        if (message != null) {
            // These are the keys android.nfc.tech.Ndef reads from a tag's tech extras.
            tech.putParcelable("ndefmsg", message);
            tech.putInt("ndefmaxlength", 137);
            tech.putInt("ndefcardstate", 1);
            tech.putInt("ndeftype", 2);
        }
        // TagTechnology.NFC_A = 1, ISO_DEP = 3, NDEF = 6
        Tag tag = ReflectionHelpers.callStaticMethod(Tag.class, "createMockTag",
                ReflectionHelpers.ClassParameter.from(byte[].class, id),
                ReflectionHelpers.ClassParameter.from(int[].class, new int[]{1, message != null ? 6 : 3}),
                ReflectionHelpers.ClassParameter.from(Bundle[].class, new Bundle[]{new Bundle(), tech}),
                ReflectionHelpers.ClassParameter.from(long.class, 0L));
        // Reader mode is checked before foreground dispatch, in the same order Android delivers
        // tags.
        ShadowNfcAdapter nfc = shadowOf(NfcAdapter.getDefaultAdapter(app));
        Activity top = current();
        if (nfc.isInReaderMode()) {
            nfc.dispatchTagDiscovered(tag);
        } else if (top != null && nfc.getEnabledActivity() == top && nfc.getIntent() != null) {
            // a foreground dispatch with no filters hears of every tag as TAG_DISCOVERED
            Intent intent = new Intent(shadowOf(nfc.getIntent()).getSavedIntent()).setAction(NfcAdapter.ACTION_TAG_DISCOVERED)
                    .putExtra(NfcAdapter.EXTRA_TAG, tag).putExtra(NfcAdapter.EXTRA_ID, id);
            // Only an NDEF tag carries its message array in the intent.
            if (message != null) {
                intent.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[]{message});
            }
            // The intent goes through the controller, so onNewIntent runs on the resumed screen as
            // Android does.
            controllerOf(top).newIntent(intent);
        } else {
            // A tag that nothing takes is printed, not thrown, so a test can check that nothing
            // happens.
            System.out.println("(no screen takes the NFC tag)");
        }
        // settle() lets what the tag started or changed on screen run.
        settle();
        return this;
    }

    /**
     * Looks up the controller by identity and throws when the activity is not in the stack.
     */
    private ActivityController<? extends Activity> controllerOf(Activity a) {
        for (ActivityController<? extends Activity> c : stack) {
            if (c.get() == a) {
                return c;
            }
        }
        throw new IllegalStateException("not on the stack: " + a);
    }

    public BackendServer server() {
        return server;
    }

    /**
     * Screens are torn down from the top, and ones already destroyed are skipped. Then the server
     * stops and the sleep process ends.
     */
    public void stop() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (!stack.get(i).get().isDestroyed()) {
                stack.get(i).pause().stop().destroy();
            }
        }
        if (server != null) {
            server.stop();
        }
        // This ends the "sleep" process that held the app's pid.
        process.destroy();
    }

    /**
     * The app's process is played by a stand-in process whose pid the app sees as its own, so that the
     * crash handler's kill of its own pid ends that one and never this JVM (Robolectric's pid is 0).
     */
    private void newProcess() {
        try {
            // An hour-long "sleep" gives the app a real pid. The host must provide a sleep
            // command.
            process = new ProcessBuilder("sleep", "3600").start();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // Later calls the app makes to Process.myPid() return this pid.
        ShadowProcess.setPid((int) process.pid());
    }

    /**
     * The topmost screen that is not finishing, not destroyed and not in a task moved to the back.
     * It is null when there is no such screen.
     */
    public Activity current() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity a = stack.get(i).get();
            if (!a.isFinishing() && !a.isDestroyed() && !shadowOf(a).isTaskMovedToBack()) {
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
        // await() waits up to 20 seconds for the view and scrolls lists to find it.
        View v = await(target);
        // The mark is set after the wait, so the next screen() lists only toasts the click causes.
        markToasts();
        if (v == null) {
            throw new IllegalArgumentException("nothing to click: " + target + covered());
        }
        // a tap on a plain text lands on the first clickable view or list row that holds it, as a touch would
        for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
            // The parent is tested before the view itself, so a row of an AdapterView is clicked
            // as an item. A clickable view inside a row is still found first at its own level, so
            // it gets its own click.
            if (p.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) p.getParent();
                int position = list.getPositionForView(p);
                // The row's position and adapter id are passed to the item click, as a real tap on
                // a list row would.
                list.performItemClick(p, position, list.getItemIdAtPosition(position));
                settle();
                return this;
            }
            if (p.isClickable()) {
                v = p;
                break;
            }
        }
        // When no ancestor is clickable, the view that was found is clicked itself.
        v.performClick();
        settle();
        return this;
    }

    public AppDriver type(String idName, String text) {
        View v = await(idName);
        markToasts();
        // A view that is not a text field also fails. The dialog note is added only when nothing
        // was found.
        if (!(v instanceof EditText)) {
            throw new IllegalArgumentException("no text field: " + idName + (v == null ? covered() : ""));
        }
        // the user taps into the field (it takes the focus), then types
        v.requestFocus();
        ((EditText) v).setText(text);
        // setText fires the field's TextWatchers, and settle() runs what they post.
        settle();
        return this;
    }

    /** Draws a stroke across the view, as a finger does: down near its left edge, a wave of moves to the right, up. */
    public AppDriver draw(String idName) {
        View v = await(idName);
        markToasts();
        if (v == null) {
            throw new IllegalArgumentException("nothing to draw on: " + idName);
        }
        // a view takes a stroke once it is laid out on the screen
        waitFor(() -> v.getWidth() > 0, 2000);
        // Event times start now and are 20 ms apart, so the stroke lasts 200 ms.
        long t = android.os.SystemClock.uptimeMillis();
        float w = v.getWidth(), h = v.getHeight();
        // There are eleven events. x goes from 10% to 90% of the width (0.1 + 0.08 × 10 = 0.9),
        // and y moves around the middle by 0.3 × sin(i) of the height. For example, i = 0 is a
        // down event at (0.1w, 0.5h), and i = 10 is an up event at about (0.9w, 0.337h), since sin
        // 10 ≈ −0.544.
        for (int i = 0; i <= 10; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, action, w * (0.1f + 0.08f * i), h * (0.5f + 0.3f * (float) Math.sin(i)), 0));
        }
        settle();
        return this;
    }

    /** Starts an activity of the manifest by its class name, as the system starts an entry point. */
    public AppDriver open(String className) {
        return open(className, null);
    }

    /**
     * Starts an activity of the manifest with the extras its caller would hand it: a JSON object
     * whose strings are string extras, whose arrays are string-list extras and whose objects are
     * beans of the class their "@class" names.
     */
    public AppDriver open(String className, String json) {
        markToasts();
        // The class name is joined to the app's own package.
        Intent intent = new Intent().setClassName(app, className);
        // A null or empty JSON text gives an intent with no extras.
        if (json != null && !json.isEmpty()) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(json).getAsJsonObject().entrySet()) {
                if (e.getValue().isJsonArray()) {
                    ArrayList<String> values = new ArrayList<>();
                    // Array elements are read as strings, so [1, 2] gives the list ["1", "2"].
                    for (JsonElement v : e.getValue().getAsJsonArray()) values.add(v.getAsString());
                    intent.putStringArrayListExtra(e.getKey(), values);
                } else if (e.getValue().isJsonObject()) {
                    // an object the caller hands on (a bean): its class under "@class", its fields as Gson reads them
                    JsonObject bean = e.getValue().getAsJsonObject().deepCopy();
                    try {
                        // The class named under "@class" must exist, and Gson's result is cast to
                        // Serializable for putExtra.
                        intent.putExtra(e.getKey(), (Serializable) new Gson().fromJson(bean, Class.forName(bean.remove("@class").getAsString())));
                    } catch (ClassNotFoundException ex) {
                        throw new IllegalArgumentException("no class " + ex.getMessage());
                    }
                } else {
                    // Other values are read as strings, so {"count": 3} gives the string extra
                    // "3".
                    intent.putExtra(e.getKey(), e.getValue().getAsString());
                }
            }
        }
        // A null request means no result is asked for.
        launch(intent, null);
        settle();
        return this;
    }

    public AppDriver back() {
        // Each step marks the toast count first.
        markToasts();
        // The order is popup, then dialog, then screen, matching the window that is on top on
        // Android.
        List<View> popups = popups();
        Dialog d = topDialog();
        if (!popups.isEmpty()) {
            // back closes the popup on top, as its window does on Android
            View top = popups.get(popups.size() - 1);
            // Android sends a key press as a down event followed by an up event, and a popup
            // reacts to the pair.
            top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        } else if (d != null) {
            d.onBackPressed();
        } else if (current() != null) {
            // With no screen and no window over it, back does nothing.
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
        // Only the top screen's window is searched, and the first WebView found depth-first is
        // used.
        WebView web = current() == null ? null : webView(current().getWindow().getDecorView());
        if (web == null) {
            throw new IllegalArgumentException("no web page on screen");
        }
        WebViewClient client = shadowOf(web).getWebViewClient();
        // A client that returns true keeps the link, and the page is not loaded.
        if (client == null || !client.shouldOverrideUrlLoading(web, url)) {
            // loadUrl only changes getUrl(); the settle() below has playWebPage play the new
            // address.
            web.loadUrl(url);
        }
        settle();
        return this;
    }

    // ------------------------------------------------------------------ web pages

    /**
     * The host has no web engine: a page that the web view on screen was asked to load is fetched
     * from the backend stand-in by its path (the stand-in serves the app's web pages, whatever host
     * the app names), and the page's start, end and title go to the app's clients. True when a new
     * page was played.
     */
    private boolean playWebPage() {
        // Called from settle() after every round.
        Activity a = current();
        WebView web = a == null ? null : webView(a.getWindow().getDecorView());
        String url = web == null ? null : web.getUrl();
        // No URL, or the same URL that was already played for this view, means there is nothing
        // new, so reloading the same address plays nothing.
        if (url == null || (pages.containsKey(web) && url.equals(pages.get(web)[0]))) {
            return false;
        }
        // The page is recorded even when fetchPage returns null, so it is not fetched again on
        // each settle().
        String html = fetchPage(url);
        pages.put(web, new String[]{url, html});
        WebViewClient client = shadowOf(web).getWebViewClient();
        if (client != null) {
            // The page starts and finishes at once; the favicon is null.
            client.onPageStarted(web, url, null);
            client.onPageFinished(web, url);
        }
        // The pattern ignores case, lets the dot match line breaks and stops at the first
        // </title>, so only the first title is used.
        Matcher title = Pattern.compile("(?is)<title>(.*?)</title>").matcher(html == null ? "" : html);
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        // A page that was not served, or has no title, gets no title event.
        if (chrome != null && title.find()) {
            chrome.onReceivedTitle(web, title.group(1).trim());
        }
        // Returning true makes settle() go round again, in case the client's callbacks started
        // something.
        return true;
    }

    /** The HTML the stand-in serves at the path of url, or null (not http, not served). */
    private String fetchPage(String url) {
        try {
            URL page = new URL(url);
            // "http" also covers "https". Schemes such as file: or about: are never fetched.
            if (!page.getProtocol().startsWith("http")) {
                return null;
            }
            String path = page.getPath().replaceFirst("^/", "") + (page.getQuery() == null ? "" : "?" + page.getQuery());
            HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
            // A non-200 status gives a null resource, which try-with-resources skips closing.
            try (InputStream in = c.getResponseCode() == 200 ? c.getInputStream() : null) {
                String type = c.getContentType();
                // Only text/html is returned as a page; JSON, images and replies without a type
                // give null.
                return in == null || type == null || !type.startsWith("text/html") ? null
                        : new String(in.readAllBytes(), StandardCharsets.UTF_8);
            } finally {
                c.disconnect();
            }
        } catch (IOException e) {
            // A malformed URL is also an IOException, so it gives null as well.
            return null;
        }
    }

    /** The page of the web view on screen: its address, its text and its links. */
    private void describePage(Activity a, StringBuilder sb) {
        WebView web = webView(a.getWindow().getDecorView());
        // A web view that playWebPage has not played yet has no entry and prints nothing.
        String[] page = web == null ? null : pages.get(web);
        if (page == null) {
            return;
        }
        sb.append("web: ").append(page[0]).append(page[1] == null ? " (not served)" : "").append('\n');
        if (page[1] != null) {
            // The head is removed first, so the title and scripts do not show up as page text.
            String body = page[1].replaceAll("(?is)<head>.*?</head>", " ");
            // Tags become spaces and runs of whitespace become one space, so
            // "<p>Hi</p><p>there</p>" reads "Hi there".
            sb.append("  page: ").append(body.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim()).append('\n');
            // Only double-quoted href values in the body are listed.
            Matcher link = Pattern.compile("(?i)href=\"([^\"]*)\"").matcher(body);
            while (link.find()) {
                sb.append("  link: ").append(link.group(1)).append('\n');
            }
        }
    }

    /**
     * Holds a QR code of text before the camera: the camera preview on screen gets its surface, as
     * the system gives it once the view is shown, and the next preview frame the app asks the camera
     * for shows the code.
     */
    public AppDriver scan(String text) {
        BitMatrix code;
        try {
            // A width and height of 0 let the writer use its smallest size: one pixel per module,
            // plus a two-module quiet zone from the MARGIN hint.
            code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 0, 0,
                    Map.of(EncodeHintType.CHARACTER_SET, "UTF-8", EncodeHintType.MARGIN, 2));
        } catch (WriterException e) {
            throw new IllegalArgumentException("no QR code for " + text, e);
        }
        BufferedImage picture = new BufferedImage(code.getWidth(), code.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                // A set module is black (0) and every other pixel is white.
                picture.setRGB(x, y, code.get(x, y) ? 0 : 0xFFFFFF);
            }
        }
        // A file of null means the album has nothing to hand out after a scan. With true, the scan
        // fails when no preview is shown.
        return look(picture, null, true);
    }

    /**
     * Holds a picture (a PNG or JPEG file, e.g. a QR code or an ID card) before the camera: a camera
     * preview on screen shows it as scan does, a photo taken shows it, and the photo album hands
     * that picture to a screen that asks for one.
     */
    public AppDriver camera(String file) {
        // The absolute path is kept for the Uri that pickPicture later hands the app.
        File f = new File(file).getAbsoluteFile();
        BufferedImage picture;
        try {
            // ImageIO returns null for a format it cannot read and throws for an unreadable file.
            // Both end in the exception below.
            picture = ImageIO.read(f);
        } catch (IOException e) {
            picture = null;
        }
        if (picture == null) {
            throw new IllegalArgumentException("not a picture: " + f);
        }
        // With false, a picture with no preview on screen is still held for photos and for the
        // album.
        return look(picture, f, false);
    }

    private AppDriver look(BufferedImage picture, File file, boolean previewNeeded) {
        markToasts();
        // From here on, the camera side shows this picture, whichever API the app uses.
        ShadowHostCamera.hold(picture, file);
        // A SurfaceView preview on the top screen is looked for first.
        SurfaceView preview = current() == null ? null : viewOf(current().getWindow().getDecorView(), SurfaceView.class);
        // A Camera2 device that is open but not yet capturing gets up to 5 s (20 s real) to start
        // its session before the views are checked.
        if (preview == null && camera2Opening()) {
            // a Camera2 camera the app opened starts its captures on a thread of its own
            waitFor(ShadowHostCamera2::capturing, 5000);
        }
        // A TextureView counts only when a camera has been opened through ShadowHostCamera.
        TextureView texture = preview == null && current() != null && ShadowHostCamera.opened() != null
                ? viewOf(current().getWindow().getDecorView(), TextureView.class) : null;
        // With nothing to show the picture on, a scan fails, while camera() only settles and keeps
        // the picture for photos and the album.
        if (preview == null && texture == null && !ShadowHostCamera2.capturing()) {
            if (previewNeeded) throw new IllegalArgumentException("no camera preview on screen");
            settle();
            return this;
        }
        if (preview == null && texture == null) {
            // a Camera2 camera on a Flutter texture: the app's next capture shows the picture
            ShadowHostCamera.showInNextCapture();
        } else {
            // A SurfaceView gets its holder callbacks, and a TextureView gets its SurfaceTexture.
            // Either one can lead the app to open the camera.
            if (preview != null) showSurfaces(preview, true); else showTexture(texture);
            settle();
            // the app opens its camera once the preview shows, on a thread of its own
            waitFor(() -> ShadowHostCamera.opened() != null, 5000);
            // The picture goes into the next preview frame of the camera that is open.
            ShadowHostCamera.showInNextFrame(ShadowHostCamera.opened());
        }
        // the app decodes the frame on its own thread and answers on the main one; an app that asks
        // for frames only after focusing gets the frame within a few seconds
        long start = System.currentTimeMillis();
        // At least one second always passes, even when the frame was delivered at once, so the app
        // has time to decode and answer. The wait ends when no frame is still due, or at 4 s.
        pass(() -> System.currentTimeMillis() >= start + 1000 && !ShadowHostCamera.frameDue(), 4000);
        settle();
        return this;
    }

    /** Whether the app has opened a Camera2 camera, not closed since, that has no capture session yet. */
    private static boolean camera2Opening() {
        // Robolectric's camera manager keeps the last device it opened in a static field, read
        // here by reflection.
        Object device = ReflectionHelpers.getStaticField(ShadowCameraManager.class, "lastDevice");
        // True only for a device that is open, not closed, and has no capture session.
        return device != null && !ShadowHostCamera2.capturing() && !(Boolean) ReflectionHelpers.getField(Shadow.extract(device), "closed");
    }

    /**
     * Depth first; unlike viewOf, this does not check whether the view is shown.
     */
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

    /** Plays the backend: the server sends account a push (stub.server.MessageEndpoints#push), which the push service delivers. */
    public AppDriver push(String account, String json) {
        markToasts();
        // The JSON must be an object. The server delivers the push, and settle() lets the app
        // handle it.
        server.push(account, JsonParser.parseString(json).getAsJsonObject());
        settle();
        return this;
    }

    /**
     * Taps the posted notification whose title or text is text, as the system does: an auto-cancel
     * one goes away, and its content intent is sent.
     */
    public AppDriver tap(String text) {
        markToasts();
        NotificationManager manager = (NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        for (StatusBarNotification posted : manager.getActiveNotifications()) {
            Notification n = posted.getNotification();
            // The title is checked before the text, and the first posted notification that matches
            // is tapped.
            if (text.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))
                    || text.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
                // An auto-cancel notification is removed before its intent is sent, as the system
                // does.
                if ((n.flags & Notification.FLAG_AUTO_CANCEL) != 0) {
                    manager.cancel(posted.getTag(), posted.getId());
                }
                try {
                    // Sending the intent only logs the start. settle() then runs it.
                    n.contentIntent.send();
                } catch (PendingIntent.CanceledException e) {
                    throw new IllegalStateException(e);
                }
                settle();
                return this;
            }
        }
        // The exception is reached only when no active notification matched.
        throw new IllegalArgumentException("no notification: " + text);
    }

    /** Runs the app's scheduled jobs now, as the system's job scheduler does when they are due. */
    @SuppressWarnings("unchecked")
    public AppDriver runJobs() {
        markToasts();
        // Every pending job runs once, at once, whatever its constraints or timing.
        JobScheduler scheduler = (JobScheduler) app.getSystemService(android.content.Context.JOB_SCHEDULER_SERVICE);
        for (JobInfo job : scheduler.getAllPendingJobs()) {
            try {
                // The job's service component names the class to build.
                Class<? extends JobService> cls = (Class<? extends JobService>) Class.forName(job.getService().getClassName());
                // Each job gets a new instance. It is added to services, so follow() destroys it
                // once it stops itself.
                JobService service = Robolectric.buildService(cls).create().get();
                services.add(service);
                // Only the job id and both extras are passed, and every other argument is null or
                // false.
                service.onStartJob(new JobParameters(null, null, job.getId(), job.getExtras(), job.getTransientExtras(),
                        null, 0, false, false, false, null, null, null));
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        settle();
        return this;
    }

    /**
     * Plays an uncaught exception on a thread of the app. The crash handler's kill ends the stand-in of
     * the app's process (see {@link #newProcess}); the screens die with it, and the alarm the handler
     * left starts the crash screen in a new process (whose static state starts afresh, as App.live does).
     */
    public AppDriver crash(String message) throws IOException, InterruptedException {
        markToasts();
        // The app's default handler is called directly, with a thread object that is never
        // started.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(new Thread("worker"), new IllegalStateException(message));
        // The handler is expected to kill its own pid, which is the sleep process. If that process
        // is still alive after 5 s, the step fails.
        if (!process.waitFor(5, TimeUnit.SECONDS)) {
            process.destroy();
            throw new IllegalStateException("the crash handler left the app's process running");
        }
        System.out.println("(the app's process was killed)");
        // Screens are torn down from the top, as in stop().
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (!stack.get(i).get().isDestroyed()) {
                stack.get(i).pause().stop().destroy();
            }
        }
        // the screens died with the process: none of them is brought back or asked for a result
        stack.clear();
        askedBy.clear();
        asked.clear();
        // The app's static live flag is set as a new process would have it.
        App.setIsLive(true);
        // A new sleep process gives the restarted app a new pid.
        newProcess();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(android.content.Context.ALARM_SERVICE));
        // Every scheduled alarm fires now. The loop ends because each call takes the alarm it
        // returns off the list.
        for (ShadowAlarmManager.ScheduledAlarm alarm; (alarm = alarms.getNextScheduledAlarm()) != null; ) {
            try {
                // The alarm's intent is sent now, and settle() then starts the crash screen it
                // asks for.
                alarm.operation.send();
            } catch (PendingIntent.CanceledException e) {
                throw new IllegalStateException(e);
            }
        }
        settle();
        return this;
    }

    /**
     * Puts a file of {@code bytes} bytes at {@code path} on the device's shared storage (relative to
     * its root, folders made as needed), as a file another app or an earlier session left there: a
     * .jpg or .png holds a plain grey picture (padded to the size), anything else filler bytes.
     */
    public File file(String path, int bytes) throws IOException {
        // The path is taken relative to the external directory that likeADevice registered.
        File f = new File(android.os.Environment.getExternalStorageDirectory(), path);
        // Missing folders are made, and folders that already exist are fine.
        f.getParentFile().mkdirs();
        java.io.ByteArrayOutputStream content = new java.io.ByteArrayOutputStream();
        String name = path.toLowerCase();
        if (name.endsWith(".jpg") || name.endsWith(".png")) {
            // A 64 × 64 grey picture is compressed at quality 90, in the format its extension
            // names.
            Bitmap picture = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
            picture.eraseColor(0xff9e9e9e);
            picture.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, content);
        }
        while (content.size() < bytes) content.write(content.size() & 0xff);
        // An existing file at the path is overwritten.
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(content.toByteArray());
        }
        return f;
    }

    /**
     * Plays the far side (someone without the app here): posts the JSON body to a path of the
     * backend stand-in, lets half a second pass for what the server pushes to the app, and returns
     * the server's answer.
     */
    public String post(String path, String json) {
        markToasts();
        String answer;
        try {
            // The path is appended to baseUrl() as given.
            HttpURLConnection http = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
            http.setRequestMethod("POST");
            http.setDoOutput(true);
            http.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            try (OutputStream out = http.getOutputStream()) {
                // A null or empty body is sent as "{}".
                out.write((json == null || json.isEmpty() ? "{}" : json).getBytes(StandardCharsets.UTF_8));
            }
            // The body of an error status (400 or above) is read from the error stream, so the
            // answer text is returned for every status.
            try (InputStream in = http.getResponseCode() < 400 ? http.getInputStream() : http.getErrorStream()) {
                answer = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            // Any I/O failure stops the test here.
            throw new IllegalStateException("backend stand-in: " + e, e);
        }
        // waitMs also runs the looper, so the app handles the pushes before the answer is
        // returned.
        waitMs(500);
        return answer;
    }

    /** The privacy notice agreed and the login screen's overlay question declined: the login screen. */
    public AppDriver toLoginScreen() {
        // The buttons are found by their texts.
        click("同意");
        // The wait allows up to 5 s (20 s real) for the login screen to appear.
        waitFor(() -> current() instanceof LoginRegisterActivity, 5000);
        click("取消");
        return this;
    }

    /** Logs in on the login screen and backs out of the first-time gesture password page: the main screen. */
    public AppDriver login(String account, String password) {
        // These are the fields and the button of the login screen, by id name.
        type("etLoginAccount", account).type("etPsw", password).click("btnLogin");
        waitFor(() -> current() instanceof MainActivity, 5000);
        // After the main screen, a Flutter page opens on top, and back closes it.
        waitFor(() -> current() instanceof MyFlutterMainActivity, 3000);
        back();
        // The step ends only when the main screen is on top again.
        waitFor(() -> current() instanceof MainActivity, 1000);
        return this;
    }

    /**
     * Lets time pass until the condition holds, at most four times {@code maxMs} (a loaded host is
     * slower; a condition met ends the wait at once), and fails with the screen if it never does.
     * The toasts of the step before stay on the screen it reads.
     */
    public AppDriver waitFor(BooleanSupplier condition, long maxMs) {
        // The limit is four times maxMs, so 2000 ms gives up to 8 s.
        long end = System.currentTimeMillis() + 4 * maxMs;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // Each round passes 50 ms of real time, with the looper clock moving too, and then
            // settles.
            pass(() -> false, 50);
            settle();
        }
        // The condition is checked once more after the deadline, so a last change is not missed.
        if (!condition.getAsBoolean()) {
            // The failure text is the full screen dump.
            throw new AssertionError(screen());
        }
        return this;
    }

    /** Waits until no loading dialog shows over the screen: it would take a back pressed meanwhile. */
    public AppDriver loaded() {
        // A ProgressDialog counts only when it shows over the top screen, or is not tied to any
        // screen.
        return waitFor(() -> shownDialogs().stream().noneMatch(d -> d instanceof android.app.ProgressDialog), 3000);
    }

    public void waitForToast(String text) {
        // Only the newest toast is compared, not every toast since the mark.
        waitFor(() -> text.equals(latestToast()), 3000);
    }

    public void waitForText(String text) {
        // Each check builds screen(), which unlike shows() passes true for the late Dart answers.
        waitFor(() -> screen().contains(text), 3000);
    }

    /** Lets real time pass (background threads, Rx timers) while the main looper runs. */
    public AppDriver waitMs(long ms) {
        // A wait of 0 still marks toasts and settles.
        markToasts();
        pass(() -> false, ms);
        settle();
        return this;
    }

    /** Lets real time pass, at most ms, until done holds; the app's clock goes on as far as real time did, also on a loaded host. */
    private void pass(BooleanSupplier done, long ms) {
        // "last" is the time of the previous tick, and the loop ends at "end".
        long last = System.currentTimeMillis(), end = last + ms;
        // A condition that already holds means no time passes.
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // The interrupt flag is restored and the wait ends early.
                Thread.currentThread().interrupt();
                break;
            }
            long now = System.currentTimeMillis();
            // The looper clock moves by the real time that passed, so a tick that took 35 ms moves
            // it 35 ms, not 20.
            shadowOf(Looper.getMainLooper()).idleFor(now - last, TimeUnit.MILLISECONDS);
            last = now;
            // Screens and services the app starts while waiting are followed at each tick.
            follow();
        }
    }

    /** The running service of that class that the app started, or null. */
    public <T extends Service> T service(Class<T> cls) {
        // Returns the first started instance of the class or a subclass. A service that was only
        // bound is not found.
        for (Service s : services) {
            if (cls.isInstance(s)) {
                return cls.cast(s);
            }
        }
        return null;
    }

    /** True when the screen (as {@link #screen()} prints it) holds the text; the late answers stay to be printed. */
    public boolean shows(String text) {
        // False means the late answers are not taken, so a later screen() still prints them.
        return screen(false).contains(text);
    }

    public AppDriver shot(String file) throws IOException {
        // A dialog on top is drawn instead of the screen. With neither a dialog nor a screen, the
        // call fails.
        View root = topDialog() != null ? topDialog().getWindow().getDecorView() : current().getWindow().getDecorView();
        // The size is at least 1 × 1, because createBitmap rejects a zero size.
        int w = Math.max(root.getWidth(), 1), h = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value makes no difference.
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

    /** The answer behind call(); one that comes later is waited for, up to 15 s, while the main thread runs. */
    public MethodChannel.RecordingResult invoke(String channel, String method, String jsonArgs) {
        markToasts();
        // Settling first lets pending starts run, so engines the app just created are in place.
        settle();
        // The engines are gathered from the top screen and from the running services.
        MethodChannel.RecordingResult result = dart.invoke(DartCaller.engines(current(), services), channel, method, jsonArgs);
        // Waits up to 15 s. An unanswered call still returns, with answered false.
        pass(() -> result.answered, 15000);
        settle();
        return result;
    }

    /** The screen as text: activity class, then each visible text with its view id name. */
    public String screen() {
        return screen(true);
    }

    private String screen(boolean takeAnswers) {
        StringBuilder sb = new StringBuilder();
        Activity a = current();
        // The first line names the top screen's class, or "(none)".
        sb.append("screen: ").append(a == null ? "(none)" : a.getClass().getName()).append('\n');
        if (a != null) {
            dump(a.getWindow().getDecorView(), sb, "  ");
            // The web page of the top screen comes after its views.
            describePage(a, sb);
        }
        // Each dialog, popup and overlay is printed after the screen, in the order they are
        // stacked.
        for (Dialog d : shownDialogs()) {
            sb.append("dialog: ").append(d.getClass().getName()).append('\n');
            dump(d.getWindow().getDecorView(), sb, "  ");
        }
        for (View p : popups()) {
            sb.append("popup:\n");
            dump(p, sb, "  ");
        }
        for (View o : overlays()) {
            sb.append("over other apps:\n");
            dump(o, sb, "  ");
        }
        // With takeAnswers false, the late answers stay to be printed again.
        sb.append(dart.lateAnswers(takeAnswers));
        List<Toast> toasts = shadowOf(app).getShownToasts();
        // Only toasts since the step's mark are listed.
        for (int i = toastMark; i < toasts.size(); i++) {
            sb.append("toast: ").append(toastText(toasts.get(i))).append('\n');
        }
        NotificationManager manager = (NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // Every active notification is listed on every call, not only new ones.
        for (StatusBarNotification posted : manager.getActiveNotifications()) {
            Bundle extras = posted.getNotification().extras;
            sb.append("notification: ").append(extras.getCharSequence(Notification.EXTRA_TITLE))
                    .append(" | ").append(extras.getCharSequence(Notification.EXTRA_TEXT)).append('\n');
        }
        return sb.toString();
    }

    /** The text of the last toast shown (a plain toast's text, or the text view of a custom one), or null. */
    public String latestToast() {
        // The latest toast overall, not only one since the mark.
        Toast t = ShadowToast.getLatestToast();
        return t == null ? null : toastText(t);
    }

    private static String toastText(Toast t) {
        // A custom toast whose view is a TextView reads from that view.
        if (t.getView() instanceof TextView) {
            return ((TextView) t.getView()).getText().toString();
        }
        // Other toasts read the text that Robolectric's shadow kept, and a missing text gives "".
        String text = ReflectionHelpers.getField(Shadow.extract(t), "text");
        return text == null ? "" : text;
    }

    private void markToasts() {
        toastMark = shadowOf(app).getShownToasts().size();
    }

    // ------------------------------------------------------------------------------------------

    private void settle() {
        // Runs at most 50 rounds. Each round runs every task that is due without moving the clock,
        // follows starts and finishes, and plays a new web page. The loop stops at the first round
        // that changes nothing.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean changed = follow();
            // playWebPage is called before changed is tested, so it runs every round. Testing
            // changed first would skip the page whenever something else changed.
            if (!playWebPage() && !changed) {
                break;
            }
        }
    }

    /** Starts what the app asked to start; true if anything was started or finished. */
    private boolean follow() {
        boolean changed = false;
        Intent next;
        // Every activity the app started since the last call is handled, in start order.
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            // every start is logged a second time with its request code (-1 when no result is asked), in the same order
            ShadowActivity.IntentForResult request = current() == null ? null : shadowOf(current()).getNextStartedActivityForResult();
            // The for-result log entry belongs to this start only when it is the same Intent
            // object with a request code of 0 or more; otherwise it is dropped.
            if (request != null && (request.intent != next || request.requestCode < 0)) {
                request = null;
            }
            // The system's permission request screen is answered at once, and nothing is launched.
            if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction())) {
                grantRequestedPermissions();
            } else if (Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals(next.getAction())) {
                // the system's page for drawing over other apps: the user allows it and comes back
                ShadowSettings.setCanDrawOverlays(true);
                System.out.println("(drawing over other apps allowed)");
            } else {
                launch(next, request);
            }
            changed = true;
        }
        Intent service;
        // Service starts are handled in order; a service already running gets the new start.
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            startService(service);
            changed = true;
        }
        List<String> stopped = new ArrayList<>();
        // The class names of stopped services are collected first and compared below.
        for (Intent stop; (stop = shadowOf(app).getNextStoppedService()) != null; ) {
            stopped.add(stop.getComponent().getClassName());
        }
        // Going backwards keeps the remaining indices valid while items are removed.
        for (int i = services.size() - 1; i >= 0; i--) {
            Service s = services.get(i);
            if (shadowOf(s).isStoppedBySelf() || stopped.contains(s.getClass().getName())) {
                // a service that stopped itself or that the app stopped is destroyed, and its foreground notification goes, as on Android
                services.remove(i);
                // onDestroy is called directly, because these services were built by the driver.
                s.onDestroy();
                if (shadowOf(s).getLastForegroundNotification() != null) {
                    ((NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE))
                            .cancel(shadowOf(s).getLastForegroundNotificationId());
                }
                changed = true;
            }
        }
        // Finishing screens are torn down from the top.
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            if (c.get().isFinishing() && !c.get().isDestroyed()) {
                // Surfaces are taken away before teardown, so the holder callbacks hear of it
                // while the screen still exists.
                showSurfaces(c.get().getWindow().getDecorView(), false);
                c.pause().stop().destroy();
                stack.remove(i);
                // The screen that asked gets its result after the finished one is destroyed, and
                // before it is brought back below.
                answer(c.get());
                changed = true;
            }
        }
        // Task moves count as changes too.
        changed |= followTasks();
        if (changed) {
            Activity top = current();
            if (top != null) {
                // Finds the controller of the new top screen.
                for (ActivityController<? extends Activity> c : stack) {
                    if (c.get() == top) {
                        // the screen under a finished one comes back to the front, as on Android
                        Lifecycle.State state = top instanceof LifecycleOwner
                                ? ((LifecycleOwner) top).getLifecycle().getCurrentState() : Lifecycle.State.RESUMED;
                        // A screen that is only CREATED was stopped, so it is restarted before
                        // being resumed. For example, A starts B: A is paused and stopped. B
                        // finishes: A is restarted, resumed and made visible.
                        if (state == Lifecycle.State.CREATED) {
                            c.restart();
                        }
                        // A screen that is not a LifecycleOwner counts as resumed and only gets
                        // visible().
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

    /**
     * A task moved to the back leaves the screen (its activities stop); a task brought to the front
     * (ShadowTaskActivity) comes back on top of the others.
     */
    private boolean followTasks() {
        boolean changed = false;
        // Screens in a task moved to the back are paused and stopped if they were running.
        for (ActivityController<? extends Activity> c : stack) {
            Activity a = c.get();
            if (shadowOf(a).isTaskMovedToBack() && !a.isFinishing() && !a.isDestroyed()) {
                changed |= stopIfStarted(c);
            }
        }
        // FRONT is a static queue of task ids that ShadowTaskActivity adds to. It is drained here,
        // oldest first.
        while (!ShadowTaskActivity.FRONT.isEmpty()) {
            int task = ShadowTaskActivity.FRONT.remove(0);
            List<ActivityController<? extends Activity>> moved = new ArrayList<>();
            for (ActivityController<? extends Activity> c : stack) {
                // Every screen of that task that is not destroyed is collected, in stack order.
                if (c.get().getTaskId() == task && !c.get().isDestroyed()) {
                    moved.add(c);
                }
            }
            if (moved.isEmpty()) {
                // A task with no screens in the stack is ignored.
                continue;
            }
            // the screen shown until now goes behind the task brought forward
            for (int i = stack.size() - 1; i >= 0; i--) {
                Activity a = stack.get(i).get();
                // The first screen from the top that is outside the moved task and still on screen
                // is stopped.
                if (!moved.contains(stack.get(i)) && !a.isFinishing() && !a.isDestroyed() && !shadowOf(a).isTaskMovedToBack()) {
                    stopIfStarted(stack.get(i));
                    break;
                }
            }
            // The task's screens move to the end of the stack in the same order, which puts them
            // on top.
            stack.removeAll(moved);
            stack.addAll(moved);
            changed = true;
        }
        return changed;
    }

    private static boolean stopIfStarted(ActivityController<? extends Activity> c) {
        // A screen that is not a LifecycleOwner cannot show its state, so it is left alone.
        if (!(c.get() instanceof LifecycleOwner)) {
            return false;
        }
        Lifecycle.State state = ((LifecycleOwner) c.get()).getLifecycle().getCurrentState();
        // A resumed screen is paused before it is stopped, the order Android uses.
        if (state.isAtLeast(Lifecycle.State.RESUMED)) {
            c.pause();
        }
        // True only when a stop actually happened; a screen that was already stopped is left
        // unchanged.
        if (state.isAtLeast(Lifecycle.State.STARTED)) {
            c.stop();
            return true;
        }
        return false;
    }

    /** Plays the system's permission dialog: the user allows what the screen asked for. */
    private void grantRequestedPermissions() {
        Activity a = current();
        // Only the last request of the top screen is answered.
        ShadowActivity.PermissionsRequest request = a == null ? null : shadowOf(a).getLastRequestedPermission();
        if (request == null) {
            return;
        }
        shadowOf(app).grantPermissions(request.requestedPermissions);
        // Every entry is 0, which is PERMISSION_GRANTED.
        int[] results = new int[request.requestedPermissions.length];
        System.out.println("(permissions allowed: " + String.join(", ", request.requestedPermissions) + ")");
        // answered through the activity's own dispatch, which also ends the pending request (one at a time)
        Intent answer = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        try {
            // The method is not public, so it is reached by reflection.
            Method dispatch = Activity.class.getDeclaredMethod("dispatchRequestPermissionsResult", int.class, Intent.class);
            dispatch.setAccessible(true);
            // This makes the activity's onRequestPermissionsResult run with the request code it
            // asked with.
            dispatch.invoke(a, request.requestCode, answer);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private void launch(Intent intent, ShadowActivity.IntentForResult request) {
        Class<? extends Activity> cls;
        try {
            // An explicit component is used as it is; otherwise the package manager resolves the
            // intent.
            ComponentName cn = intent.getComponent() != null ? intent.getComponent() : resolve(intent);
            // An intent with no resolved screen may still be an album pick that the camera's
            // picture answers.
            if (cn == null && pickPicture(intent, request)) {
                return;
            }
            // Screens that cannot be resolved, and screens of other packages, never run here.
            if (cn == null || !cn.getPackageName().equals(app.getPackageName())) {
                if (isScreenCaptureQuestion(intent) && request != null) {
                    // the system asks whether the app may record the screen: the user allows it
                    System.out.println("(screen capture allowed)");
                    // The allowing answer goes to the top screen with RESULT_OK and an empty
                    // intent.
                    shadowOf(current()).internalCallDispatchActivityResult(null, request.requestCode, Activity.RESULT_OK, new Intent());
                    return;
                }
                System.out.println("(not handled in the app: " + intent + ")");
                // Every other outside screen asked for a result is answered with RESULT_CANCELED.
                backOutOfForResult(request);
                return;
            }
            cls = (Class<? extends Activity>) Class.forName(cn.getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // The launcher intent starts a new first screen only when no screen of the app is shown.
        if (Intent.ACTION_MAIN.equals(intent.getAction()) && intent.hasCategory(Intent.CATEGORY_LAUNCHER) && current() != null) {
            // the app's task is running: its launch intent brings the task to the front, no new first screen
            System.out.println("(brought to front: " + intent + ")");
            return;
        }
        // FLAG_ACTIVITY_CLEAR_TOP is the only intent flag read here. The lowest instance of the
        // class in the stack that is not finishing is kept. Every screen above it is finished and
        // destroyed from the top, and answers its caller. The kept one gets the intent through
        // onNewIntent and is resumed.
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
        // The controller of the screen on top, if any.
        ActivityController<? extends Activity> top = null;
        for (ActivityController<? extends Activity> c : stack) {
            if (c.get() == current()) {
                top = c;
            }
        }
        if (top != null && !top.get().isFinishing()) {
            // The old top is paused before the new screen is created, as on Android.
            top.pause();
        }
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
        // The new screen is added before setup, so current() already returns it while its creation
        // callbacks run.
        stack.add(c);
        // The result link is made only when the start asked for a result and a screen asked for
        // it.
        if (request != null && top != null) {
            askedBy.put(c.get(), top.get());
            asked.put(c.get(), request);
        }
        // setup() runs create, start, post-create, resume and visible.
        c.setup();
        showSurfaces(c.get().getWindow().getDecorView(), true);
        if (top != null && !top.get().isFinishing() && !top.get().isDestroyed()) {
            // The old top is stopped only after the new screen shows: A is paused, B comes up, and
            // then A is stopped.
            top.stop();
        }
    }

    /**
     * The window's surfaces come and go with the screen, as the system's compositor makes them:
     * each SurfaceView's holder callbacks hear of it once the screen shows, and again when it goes.
     */
    private void showSurfaces(View v, boolean shown) {
        // add and remove return false for a view that is already shown or was never shown, so the
        // callbacks run once when the view shows and once when it goes.
        if (v instanceof SurfaceView && (shown ? surfaced.add((SurfaceView) v) : surfaced.remove(v))) {
            ShadowSurfaceView.FakeSurfaceHolder fake = shadowOf((SurfaceView) v).getFakeSurfaceHolder();
            // The callbacks get a holder that has a surface.
            SurfaceHolder holder = withSurface(fake);
            // The callback list is copied, so a callback that adds or removes callbacks does not
            // disturb the loop.
            for (SurfaceHolder.Callback callback : new ArrayList<>(fake.getCallbacks())) {
                if (shown) {
                    callback.surfaceCreated(holder);
                    // The size is the view's current one, which is 0 × 0 if it has not been laid
                    // out yet.
                    callback.surfaceChanged(holder, PixelFormat.RGBA_8888, v.getWidth(), v.getHeight());
                } else {
                    callback.surfaceDestroyed(holder);
                }
            }
        }
        // Children are visited even when hidden, so every SurfaceView in the window is reached.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                showSurfaces(((ViewGroup) v).getChildAt(i), shown);
            }
        }
    }

    /** A camera preview on a TextureView gets its SurfaceTexture once its window draws it, as on Android (Robolectric's never does). */
    private static void showTexture(TextureView v) {
        // A view that already has a texture, or has no listener yet, is left alone, and a listener
        // set later hears nothing.
        if (v.isAvailable() || v.getSurfaceTextureListener() == null) return;
        SurfaceTexture surface = new SurfaceTexture(0);
        // Setting the private field makes isAvailable() true and lets getSurfaceTexture() return
        // this texture.
        ReflectionHelpers.setField(v, "mSurface", surface);
        v.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, v.getWidth(), v.getHeight());
    }

    /** The view's holder as its callbacks hear it while the window shows it: it has a surface (Robolectric's has none). */
    private static SurfaceHolder withSurface(SurfaceHolder holder) {
        // One Surface is made per holder, and the same one is returned on every getSurface call.
        Surface surface = new Surface(new SurfaceTexture(0));
        // Every other method goes to Robolectric's holder.
        return (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(), new Class<?>[]{SurfaceHolder.class},
                (proxy, method, args) -> method.getName().equals("getSurface") ? surface : method.invoke(holder, args));
    }

    private boolean isScreenCaptureQuestion(Intent intent) {
        MediaProjectionManager manager = (MediaProjectionManager) app.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        // The system's own capture intent names the component that asks the question, and it is
        // compared with the intent being started.
        ComponentName question = manager == null ? null : manager.createScreenCaptureIntent().getComponent();
        return question != null && question.equals(intent.getComponent());
    }

    /** A screen outside the app that was asked for a result: the user backs out of it (RESULT_CANCELED). */
    private void backOutOfForResult(ShadowActivity.IntentForResult request) {
        Activity top = current();
        // Without a request or a screen on top, nothing is answered.
        if (request != null && top != null) {
            shadowOf(top).internalCallDispatchActivityResult(null, request.requestCode, Activity.RESULT_CANCELED, null);
        }
    }

    /**
     * The photo album asked for a picture (pick or get content of an image type): while the camera
     * is shown a picture, the user picks that one; true when answered.
     */
    private boolean pickPicture(Intent intent, ShadowActivity.IntentForResult request) {
        // Only camera() holds a file; a scanned QR code leaves this null.
        File picture = ShadowHostCamera.pictureFile();
        boolean pick = Intent.ACTION_PICK.equals(intent.getAction()) || Intent.ACTION_GET_CONTENT.equals(intent.getAction());
        // This applies only to a pick or get-content intent for an image type, asked for a result,
        // while a picture file is held.
        if (!pick || picture == null || request == null || intent.getType() == null || !intent.getType().startsWith("image/")) {
            return false;
        }
        System.out.println("(picked from the album: " + picture + ")");
        // The answer is RESULT_OK with the file's Uri as data.
        shadowOf(current()).internalCallDispatchActivityResult(null, request.requestCode, Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.fromFile(picture)));
        return true;
    }

    /** A finished screen that was started for a result answers the screen that asked, as on Android. */
    private void answer(Activity finished) {
        // Both entries are removed even when the caller is gone, so neither map keeps stale
        // screens.
        Activity caller = askedBy.remove(finished);
        ShadowActivity.IntentForResult request = asked.remove(finished);
        if (caller != null && !caller.isDestroyed()) {
            // The result code and intent are whatever the finished screen set, or Robolectric's
            // defaults when it set none.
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
            // Reads Robolectric's private record of real bound services by reflection. A field
            // name that does not match stops the run with an IllegalStateException.
            Object shadow = Shadow.extract(ShadowInstrumentation.getInstrumentation());
            Field f = ShadowInstrumentation.class.getDeclaredField("realBoundServices");
            f.setAccessible(true);
            Object bound = f.get(shadow);
            Field records = bound.getClass().getDeclaredField("records");
            records.setAccessible(true);
            // The records are keyed by ComponentName, and an unbound service gives null.
            return ((Map<?, ?>) records.get(bound)).get(service);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The running instance of a bound service (a started one is the same instance, as on Android). */
    private static Service boundInstance(ComponentName service) {
        Object record = boundRecord(service);
        try {
            // The record keeps the running instance in its "service" field.
            Field f = record.getClass().getDeclaredField("service");
            f.setAccessible(true);
            return (Service) f.get(record);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private ComponentName resolve(Intent intent) {
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        // The first matching activity is used, and it may belong to another package.
        return info == null ? null : new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) {
        // A service the app bound gets the start on its existing instance. It is not added to
        // services.
        if (isBound(intent.getComponent())) {
            Service bound = boundInstance(intent.getComponent());
            if (bound != null) {
                // The start id is one more than the number of services the driver built.
                bound.onStartCommand(intent, 0, services.size() + 1);
            }
            return;
        }
        try {
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            // a service that runs already gets the new start, as on Android
            for (Service running : services) {
                if (running.getClass() == cls) {
                    running.onStartCommand(intent, 0, services.size() + 1);
                    return;
                }
            }
            // The service is built with the intent, then created and started with flags 0.
            services.add(Robolectric.buildService(cls, intent).create().startCommand(0, services.size() + 1).get());
        } catch (ClassNotFoundException | RuntimeException e) {
            // Any failure is printed, and the step goes on.
            System.out.println("(service not started: " + intent + ": " + e + ")");
        }
    }

    /** The dialogs showing over the screen on top (or over any screen, for one of no screen), the one on top last. */
    private List<Dialog> shownDialogs() {
        List<Dialog> list = new ArrayList<>();
        // Robolectric lists every dialog that was ever shown, so only those still showing are
        // kept.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            Activity owner = activityOf(d.getContext());
            // A dialog with no owning screen counts over whatever screen is on top.
            if (d.isShowing() && (owner == null || owner == current())) {
                list.add(d);
            }
        }
        return list;
    }

    /** The activity a context belongs to (a dialog's themed context wraps it), or null. */
    private static Activity activityOf(Context c) {
        // Context wrappers are unwrapped until an Activity or a plain context is reached.
        while (!(c instanceof Activity) && c instanceof ContextWrapper) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        return c instanceof Activity ? (Activity) c : null;
    }

    /** What the user sees over the screen and that takes its taps (the dialog on top), for a step that found nothing. */
    private String covered() {
        Dialog d = topDialog();
        return d == null ? "" : " (a dialog covers the screen: " + d.getClass().getName() + ")";
    }

    private Dialog topDialog() {
        List<Dialog> list = shownDialogs();
        // The last dialog in Robolectric's list is treated as the one on top.
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    /** The popup windows and drop-down menus showing, the one on top last. */
    private static List<View> popups() {
        List<View> list = new ArrayList<>();
        try {
            // WindowManagerGlobal lists the root view of every window. It is not public, so it is
            // reached by reflection.
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Object instance = global.getMethod("getInstance").invoke(null);
            for (Object v : (List<?>) global.getMethod("getWindowViews").invoke(instance)) {
                View root = (View) v;
                // The prefix test matches the nested window classes of PopupWindow, and only
                // popups that are shown count.
                if (root.getClass().getName().startsWith(PopupWindow.class.getName()) && root.isShown()) {
                    list.add(root);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return list;
    }

    /** The windows drawn over other apps (a service's floating window), the one on top last. */
    private static List<View> overlays() {
        List<View> list = new ArrayList<>();
        try {
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Object instance = global.getMethod("getInstance").invoke(null);
            for (Object v : (List<?>) global.getMethod("getWindowViews").invoke(instance)) {
                View root = (View) v;
                // Only shown windows of the application-overlay type count.
                if (root.getLayoutParams() instanceof WindowManager.LayoutParams && root.isShown()
                        && ((WindowManager.LayoutParams) root.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) {
                    list.add(root);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return list;
    }

    /**
     * The view as {@link #find}, waiting up to 20 seconds for a screen that is still loading to show it;
     * a list row below the screen is scrolled to (the list on screen scrolled through, as a user would).
     */
    private View await(String target) {
        // Gives up after 20 s. The first scroll attempt comes after 1 s, so a list that is still
        // filling is not scrolled too early.
        long end = System.currentTimeMillis() + 20000, scroll = System.currentTimeMillis() + 1000;
        View v = find(target);
        while (v == null && System.currentTimeMillis() < end) {
            // Each round passes 50 ms with the looper running, then searches again.
            waitMs(50);
            v = find(target);
            // Scrolling is used only when nothing was found, a screen is shown, no dialog covers
            // it and the scroll time has come.
            RecyclerView list = v != null || current() == null || topDialog() != null || System.currentTimeMillis() < scroll
                    ? null : viewOf(current().getWindow().getDecorView(), RecyclerView.class);
            if (list != null) {
                v = scrollFor(list, () -> find(target));
                // After a scroll, the next one waits at least 2 s.
                scroll = System.currentTimeMillis() + 2000;
            }
        }
        return v;
    }

    /** Scrolls the list through row by row, as a user would, until found gives a view: that view, or null. */
    private View scrollFor(RecyclerView list, Supplier<View> found) {
        View v = null;
        // The item count is read again each round, so a list that grows while scrolling is
        // followed to its new end.
        for (int i = 0; v == null && list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            // waitMs(0) settles, so the rows for the new position are laid out before the search.
            waitMs(0);
            v = found.get();
        }
        return v;
    }

    /** Types the picture code the screen shows (its ImageCodeView's), as the user reads it off the picture. */
    public AppDriver pictureCode() {
        // The first ImageCodeView that is shown is used, and then the first text field that is
        // shown inside it.
        ImageCodeView view = current() == null ? null : viewOf(current().getWindow().getDecorView(), ImageCodeView.class);
        EditText field = view == null ? null : viewOf(view, EditText.class);
        if (field == null) throw new IllegalArgumentException("no picture code on screen");
        // The view needs its key before the code can be looked up.
        waitFor(view::hasImageCodeKey, 3000);
        // The code is read from the server's "imageCodes" store under the key the view shows.
        JsonElement code = server().store().object("imageCodes").get(view.getImageCodeKey());
        if (code == null) throw new IllegalArgumentException("the picture code shown was not issued by the backend: " + view.getImageCodeKey());
        // The field is filled directly, without taking the focus as type() does.
        field.setText(code.getAsString());
        settle();
        return this;
    }

    /** Types into the field idName the last text that the phone number or mailbox address got, as its owner reads it. */
    public AppDriver sms(String address, String idName) {
        pass(() -> {
            // Server threads write the store, so it is read while holding its lock.
            synchronized (server().store()) {
                return server().store().object("smsCodes").has(address);
            }
        }, 12000);
        settle();
        JsonElement text = server().store().object("smsCodes").get(address);
        if (text == null) throw new IllegalArgumentException("nothing was sent to " + address);
        // type() waits for the field and fills it.
        return type(idName, text.getAsString());
    }

    /** The first view of that type shown in v (v itself included), or null. */
    private static <T extends View> T viewOf(View v, Class<T> type) {
        // Only shown views count, in depth-first order, and a hidden group's children are skipped.
        if (type.isInstance(v) && v.isShown()) return type.cast(v);
        for (int i = 0; v instanceof ViewGroup && v.isShown() && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = viewOf(((ViewGroup) v).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /** Opens 取证案件 (btn_case) from the main screen and waits for the case list's first page. */
    public AppDriver openCaseList() {
        click("btn_case");
        // Both the screen and the server's record of the first list request are waited for.
        waitFor(() -> current() instanceof ContainerActivity && server().calls().contains("GET /api/case/getCaseList"), 3000);
        // The extra 300 ms gives the list time to fill its rows.
        return waitMs(300);
    }

    /** The case list on screen (取证案件 or the shelved cases). */
    public CaseListFragment caseList() {
        // The top screen must be a FragmentActivity, and its first fragment is taken to be the
        // case list.
        return (CaseListFragment) ((FragmentActivity) current()).getSupportFragmentManager().getFragments().get(0);
    }

    /** The names of the cases the list on screen holds, top first. */
    public List<String> caseNames() {
        List<String> names = new ArrayList<>();
        // The adapter's data order is the order shown, top first.
        for (CaseBean c : caseList().adapter.getData()) names.add(c.caseName);
        return names;
    }

    /**
     * The list row on screen (a RecyclerView item) that holds a text view reading text; a row below
     * the screen is scrolled to, as a user would. Fails with the screen when there is none.
     */
    public View row(String text) {
        // The whole window is searched first, and the first list shown is scrolled only when
        // nothing matched.
        View found = row(current().getWindow().getDecorView(), text);
        RecyclerView list = viewOf(current().getWindow().getDecorView(), RecyclerView.class);
        if (found == null && list != null) found = scrollFor(list, () -> row(list, text));
        // The failure text includes the screen dump.
        if (found == null) throw new AssertionError("no row with " + text + "\n" + screen());
        return found;
    }

    private static View row(View v, String text) {
        // A RecyclerView's children are the rows laid out now. A row matches when it holds the
        // text anywhere inside it, even in hidden views.
        if (v instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) v;
            for (int i = 0; i < list.getChildCount(); i++) {
                if (holds(list.getChildAt(i), text)) return list.getChildAt(i);
            }
        }
        // Only shown groups are searched further, which also reaches lists nested inside other
        // views.
        for (int i = 0; v instanceof ViewGroup && v.isShown() && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = row(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** Whether v is or holds a text view reading text. */
    public static boolean holds(View v, String text) {
        // The text must be equal in full. Visibility is not checked.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return true;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (holds(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    private View find(String target) {
        // Overlays are searched first, then popups, each from the top down, and then the dialog or
        // the screen.
        List<View> overlays = overlays();
        for (int i = overlays.size() - 1; i >= 0; i--) {
            View v = find(overlays.get(i), target);
            if (v != null) {
                return v;
            }
        }
        List<View> popups = popups();
        for (int i = popups.size() - 1; i >= 0; i--) {
            View v = find(popups.get(i), target);
            if (v != null) {
                return v;
            }
        }
        // a modal dialog takes the taps: the screen behind it is reached only when none shows
        Dialog d = topDialog();
        View root = d != null ? d.getWindow().getDecorView() : current() != null ? current().getWindow().getDecorView() : null;
        // With neither a dialog nor a screen, nothing is found.
        return root == null ? null : find(root, target);
    }

    /** The view of that id name or text in the window: the app's ids and whole texts first, then the system's ids and one line of a text. */
    private View find(View root, String target) {
        // A strict pass over the whole window runs before the loose pass, so an exact match
        // anywhere wins over a partial one.
        View v = find(root, target, false);
        return v != null ? v : find(root, target, true);
    }

    private View find(View v, String target, boolean loose) {
        // A hidden view and everything under it are skipped.
        if (!v.isShown()) {
            return null;
        }
        CharSequence text = v instanceof TextView ? ((TextView) v).getText() : null;
        // The strict pass matches an app id name or the whole text. The loose pass matches a
        // system id name, the whole text, or one line of a multi-line text, so "OK" finds
        // "Cancel\nOK" only in the loose pass.
        if (target.equals(idName(v)) && loose == isSystemId(v) || text != null && target.contentEquals(text)
                || loose && text != null && Arrays.asList(text.toString().split("\n")).contains(target)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = find(g.getChildAt(i), target, loose);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static boolean isSystemId(View v) {
        try {
            // An id counts as a system id when its resource package is "android". An unknown id
            // counts as an app id.
            return v.getId() != View.NO_ID && "android".equals(v.getResources().getResourcePackageName(v.getId()));
        } catch (Resources.NotFoundException e) {
            return false;
        }
    }

    private void dump(View v, StringBuilder sb, String indent) {
        // Hidden views and their children are left out.
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence text = ((TextView) v).getText();
            CharSequence hint = ((TextView) v).getHint();
            // An empty field is printed with its hint, for example "[etPsw] (hint: …)". An empty
            // text with no hint is not printed.
            if (text.length() > 0 || hint != null) {
                sb.append(indent).append('[').append(idName(v)).append("] ")
                        .append(text.length() > 0 ? text : "(hint: " + hint + ")").append('\n');
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                // The indent stays the same at every depth, so the dump is a flat list.
                dump(g.getChildAt(i), sb, indent);
            }
        }
    }

    private static String idName(View v) {
        // "-" stands for no id, and also for an id with no resource entry.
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

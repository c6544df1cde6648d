/*
 * Each test reaches a page that runs Flutter, invokes platform channels as the Dart side would,
 * and checks the Java handlers' answers and their side effects on the user, the screens and
 * services. The answer helper turns any error or missing handler into an assertion that names the
 * channel and method. Event and per-view channels are observed by registering Dart-side handlers
 * on the engine, which record the calls Java makes back. Listen must come before any event is
 * sent, and views are created through the platform views channel before their per-view channels
 * are used.
 */
package com.telrevex.pro.flutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.view.KeyEvent;

import com.telrevex.flutter.JavaEventChannel;
import com.telrevex.flutter.MyFlutterMainActivity;
import com.telrevex.pro.App;
import com.telrevex.pro.bean.UserBean;
import com.telrevex.pro.ui.cases.upload.FlutterBackgroundService;
import com.telrevex.pro.ui.login.LoginRegisterActivity;
import com.telrevex.pro.ui.main.ContainerActivity;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.camera.KeyListenerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Each channel handler answers a call played from the Dart side. */
@RunWith(RobolectricTestRunner.class)
public class FlutterChannelsTest extends FlutterAppTest {

    /**
     * The channel that carries login, preferences, files and logout between Dart and Java.
     */
    private static final String NAVIGATOR = "com.telrevex.navigator";
    /**
     * Flutter's platform views channel; create answers with the view's id, and that id becomes the
     * suffix of the view's own channel name.
     */
    private static final String PLATFORM_VIEWS = "flutter/platform_views";

    /** The login screen's "forgot password" opens a Flutter page on the cached engine. */
    private void toFlutterPage() {
        // These tests need the forgot-password page because it is the Flutter page that runs on
        // the cached engine.
        toLoginScreen().click("btnForgetPsw");
        assertTrue(app.screen(), app.current() instanceof MyFlutterMainActivity);
    }

    private Object answer(String channel, String method, String json) {
        MethodChannel.RecordingResult r = app.invoke(channel, method, json);
        // A failed call reports its error code and message in the assertion; the value is returned
        // only on success.
        assertTrue(channel + " " + method + ": " + r.errorCode + " " + r.errorMessage, r.isSuccess());
        return r.value;
    }

    @Test
    public void navigatorChannelLogsInStoresPreferencesAndLogsOut() throws IOException {
        toFlutterPage();
        // JavaMethodChannel
        assertEquals(true, answer(NAVIGATOR, "loginUserData",
                "{\"token\":\"tk-1\",\"userDic\":{\"id\":\"9\",\"userId\":\"9\",\"username\":\"staff\",\"userType\":1,"
                        + "\"isOriginalPassword\":false,\"roleCodes\":[\"NOTARY\"]}}"));
        UserBean user = App.getCurrentUser();
        assertEquals("tk-1", user.token);
        assertEquals(1, user.userType);
        assertTrue(App.isNotary());
        assertEquals(true, answer(NAVIGATOR, "nativeSetPreference", "{\"key\":\"dict\",\"value\":\"v2\"}"));
        // A value stored under a key reads back unchanged through the get method.
        assertEquals("v2", answer(NAVIGATOR, "nativeGetPreference", "{\"key\":\"dict\"}"));
        // A method the handler doesn't know is answered as not implemented, not as an error.
        assertTrue(app.invoke(NAVIGATOR, "noSuchMethod", null).notImplemented);
        // files go to other apps as content URIs of the app's FileProvider
        File doc = new File(app.current().getCacheDir(), "a.pdf");
        assertTrue(doc.createNewFile());
        // Opening the file answers with an empty string.
        assertEquals("", answer(NAVIGATOR, "openFileV2", "{\"ext\":\"pdf\",\"url\":\"" + doc + "\"}"));
        assertEquals(true, answer(NAVIGATOR, "shareFile", "{\"shareFilePath\":\"" + doc + "\"}"));
        // MethodChannelHandler: the logged-in user is logged out to the login screen with the message
        assertEquals(true, answer(NAVIGATOR, "logout", "{\"code\":401,\"message\":\"登录已过期\"}"));
        assertNull(App.getCurrentUser());
        assertTrue(app.screen(), app.current() instanceof LoginRegisterActivity);
        assertTrue(app.screen(), app.screen().contains("登录已过期"));
    }

    @Test
    public void eventChannelDeliversWhileDartListens() {
        toFlutterPage();
        String channel = "com.telrevex.manager/eventChannel";
        // The handler only forwards events after listen, so listen is invoked before the sink is
        // used.
        assertTrue(app.invoke(channel, "listen", null).isSuccess());
        JavaEventChannel events = (JavaEventChannel) FlutterEngineCache.getInstance().get(App.ENG_INED)
                .getDartExecutor().getMessageHandler(channel);
        events.onEventSink("refresh");
        // app.call returns the printed channel traffic, which holds the event line written while
        // the listener was active; cancel then ends the listening.
        String printed = app.call(channel, "cancel", null);
        assertTrue(printed, printed.contains("event " + channel + ": \"refresh\""));
    }

    @Test
    public void pluginsAnswerOnTheEngine() {
        toFlutterPage();
        // The util channel hashes the JSON string argument and answers with 32 hex digits.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", answer("com.zenvatro.util/crypto", "md5String", "\"abc\""));
        // The temporary directory reported to Dart is the activity's cache directory.
        assertEquals(app.current().getCacheDir().getPath(), answer("com.zenvatro/path_provider", "getTemporaryDirectory", null));
        assertEquals(true, answer("tencent_log", "init", "{\"aesKey\":\"0123456789abcdef\",\"aesIv\":\"fedcba9876543210\",\"day\":7}"));
        assertTrue(String.valueOf(answer("tencent_log", "getLoganDir", null)).endsWith("logan_v1"));
        // The OCR view channel's canUse answers with a map whose texture entry is true.
        assertEquals(true, ((Map<?, ?>) answer("com.zenvatro.util/ocr_view_msg", "canUse", null)).get("texture"));
        assertEquals("Android " + Build.VERSION.RELEASE, answer("com.obs.navigator", "getPlatformVersion", null));
        // OBS upload: progress and completion come back on the OBS event channel
        assertTrue(app.invoke("com.obs/eventChannel", "listen", null).isSuccess());
        assertEquals(true, answer("com.obs.navigator", "startUpload",
                "{\"files\":[{\"endpoint\":\"obs.example\",\"accessKey\":\"a\",\"accessSecret\":\"s\",\"bucketName\":\"b\","
                        + "\"objectKey\":\"evid/a.txt\",\"filePath\":\"" + app.current().getPackageCodePath() + "\"}]}"));
        StringBuilder events = new StringBuilder();
        // Each poll makes a cheap call only to collect printed events, appending them to the same
        // buffer; the wait ends once a status 2 event has appeared.
        waitFor(() -> events.append(app.call("com.obs.navigator", "getPlatformVersion", null)).toString().contains("\"status\":2"), 5000);
    }

    @Test
    public void pluginViewsAnswerOnTheirOwnChannels() {
        toFlutterPage();
        FlutterEngine engine = FlutterEngineCache.getInstance().get(App.ENG_INED);
        List<String> events = new ArrayList<>();
        // Handlers on the per-view channels record what Java sends to Dart; the player's handler
        // also records the call arguments.
        engine.getDartExecutor().setDartHandler("tx_live_plugin/chat_meet_view_1", (call, result) -> events.add(call.method));
        engine.getDartExecutor().setDartHandler("tx_live_plugin/play_view_2", (call, result) -> events.add(call.method + " " + call.arguments));
        // the meeting view: joining an empty room creates it, so this user owns it
        assertEquals(1, answer(PLATFORM_VIEWS, "create", "{\"id\":1,\"viewType\":\"tx_live_plugin/chat_meet_view\"}"));
        // The room is empty, so joining creates it, and a notifyRoomCreate call is sent to Dart.
        answer("tx_live_plugin/chat_meet_view_1", "joinRoom", "{\"appId\":1400000001,\"userId\":\"u1\",\"userSign\":\"sig\",\"roomId\":42}");
        assertTrue(events.toString(), events.contains("notifyRoomCreate"));
        assertEquals(true, answer("tx_live_plugin/chat_meet_view_1", "isOwner", null));
        assertEquals(false, answer("tx_live_plugin/chat_meet_view_1", "toggleMic", null));
        // the player: off Wi-Fi it asks Dart first, and plays when Dart says so
        assertEquals(2, answer(PLATFORM_VIEWS, "create", "{\"id\":2,\"viewType\":\"tx_live_plugin/play_view\"}"));
        // Setting URLs off Wi-Fi sends checkPlayForNotWifi to Dart with null arguments, not
        // starting playback.
        answer("tx_live_plugin/play_view_2", "setPlayUrls", "{\"urls\":[\"http://127.0.0.1/a.mp4\"]}");
        assertTrue(events.toString(), events.contains("checkPlayForNotWifi null"));
        // the stream is a minute long
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource("http://127.0.0.1/a.mp4", new HashMap<>()),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "60000");
        answer("tx_live_plugin/play_view_2", "play", null);
        // Play after that sends startPlay with true to Dart, and isPlaying then answers true.
        assertTrue(events.toString(), events.contains("startPlay true"));
        assertEquals(true, answer("tx_live_plugin/play_view_2", "isPlaying", null));
        // the QR scanner
        assertEquals(3, answer(PLATFORM_VIEWS, "create", "{\"id\":3,\"viewType\":\"net.rallerex.qr.flutterqr/qrview\"}"));
        // The QR view's own channel takes the scan-area offset before scanning starts.
        answer("net.rallerex.qr.flutterqr/qrview_3", "setScanAreaOffset", "{\"offset\":100}");
        answer("net.rallerex.qr.flutterqr/qrview_3", "startScan", null);
        // a disposed view stops answering; an unknown view type is refused
        answer(PLATFORM_VIEWS, "dispose", "{\"id\":1}");
        // Dispose removes the view's channel handler, so later calls get the no-handler error.
        assertEquals("no-handler", app.invoke("tx_live_plugin/chat_meet_view_1", "isOwner", null).errorCode);
        // An unregistered view type makes create fail with the error code "error".
        assertEquals("error", app.invoke(PLATFORM_VIEWS, "create", "{\"id\":4,\"viewType\":\"none\"}").errorCode);
    }

    @Test
    public void activityPluginsForwardKeysAndAskBeforeRecording() {
        toFlutterPage();
        // screen recording: stopping when nothing records is refused; the user allows the system's capture question
        String dir = "{\"dir\":\"" + app.current().getCacheDir() + "/rec\"}";
        // Stopping before any start is refused with not_recording.
        assertEquals("not_recording", app.invoke("flutter_screen_recording", "stopRecordScreen", null).errorCode);
        assertEquals(true, answer("flutter_screen_recording", "startRecordScreen", dir));
        // key listener: only the volume key Dart asked for (1 = up) is forwarded and kept from the system
        app.open(KeyListenerActivity.class.getName());
        List<String> keys = new ArrayList<>();
        ((FlutterActivity) app.current()).getFlutterEngine().getDartExecutor()
                .setDartHandler("plugins.flutter.io/key_listener", (call, result) -> keys.add(call.method + " " + call.arguments));
        // Initialize takes the list of key codes Dart wants; 1 stands for volume up, as the
        // comment above says.
        answer("plugins.flutter.io/key_listener", "initialize", "[1]");
        // onKeyDown returns true for the forwarded key, which keeps it from the system, and false
        // for a key Dart didn't ask for.
        assertTrue(app.current().onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertFalse(app.current().onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        answer("plugins.flutter.io/key_listener", "dispose", null);
        // After dispose, even volume up is no longer consumed.
        assertFalse(app.current().onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        // Exactly one event reached Dart: the single volume-up press made before dispose.
        assertEquals(List.of("onKeyDown 1"), keys);
    }

    @Test
    public void embeddedFeedbackPageHasItsOwnEngineAndClosesOnBack() {
        toLoginScreen();
        // Index 1 makes ContainerActivity show the feedback page, hosted in a fragment.
        startFromScreen(new Intent(app.current(), ContainerActivity.class).putExtra("index", 1));
        assertTrue(app.screen(), app.current() instanceof ContainerActivity && app.screen().contains("feedback"));
        // The cached engine is absent, so the fragment runs an engine of its own.
        assertNull(FlutterEngineCache.getInstance().get(App.ENG_INED));
        // the fragment's JavaMethodChannel answers with the fragment's context
        assertEquals(1, ((Map<?, ?>) answer(NAVIGATOR, "hasNFC", null)).get("hasNFC"));
        app.back();
        assertTrue(app.screen(), app.current() instanceof LoginRegisterActivity);
        // After back closes the page, the navigator channel has no handler left on the engine the
        // driver invokes.
        assertEquals("no-handler", app.invoke(NAVIGATOR, "hasNFC", null).errorCode);
    }

    @Test
    public void backgroundServiceRegistersUploadChannel() {
        toLoginScreen();
        UserBean user = new UserBean();
        user.id = user.userId = "u-1";
        user.token = "tk";
        // A saved user with a token is in place before the service starts, as it would be after a
        // real login.
        App.getInstance().saveUser(user);
        // RootActivity (mode MAIN) starts it this way after login
        app.current().startService(new Intent(app.current(), FlutterBackgroundService.class));
        MethodChannel.RecordingResult shown = app.invoke("com.telrevex.app/UploadService", "showNotification", null);
        // A null error code means the service registered the upload channel and answered the call.
        assertNull(shown.errorCode);
        // the service runs in the foreground behind its notification while Dart uploads, and leaves it after
        FlutterBackgroundService service = app.service(FlutterBackgroundService.class);
        Notification posted = shadowOf(service).getLastForegroundNotification();
        // The foreground notification shows this text while uploads run.
        assertEquals("后台证据存证中", posted.extras.getString(Notification.EXTRA_TEXT));
        app.invoke("com.telrevex.app/UploadService", "removeNotification", null);
        // Removing the notification also takes the service out of the foreground.
        assertTrue(shadowOf(service).isForegroundStopped());
    }
}

package com.telrevex.pro.flutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.telrevex.flutter.JavaEventChannel;
import com.telrevex.flutter.MyFlutterMainActivity;
import com.telrevex.pro.App;
import com.telrevex.pro.bean.UserBean;
import com.telrevex.pro.ui.cases.upload.FlutterBackgroundService;
import com.telrevex.pro.ui.login.LoginRegisterActivity;
import com.telrevex.pro.ui.main.ContainerActivity;

import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.plugin.common.MethodChannel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

/** N1, N2, N4, N5: each channel handler answers a call played from the Dart side. */
@RunWith(RobolectricTestRunner.class)
public class FlutterChannelsTest extends FlutterAppTest {

    private static final String NAVIGATOR = "com.telrevex.navigator";

    /** The login screen's "forgot password" opens a Flutter page on the cached engine. */
    private void toFlutterPage() {
        toLoginScreen().click("btnForgetPsw");
        assertTrue(app.screen(), app.current() instanceof MyFlutterMainActivity);
    }

    private Object answer(String channel, String method, String json) {
        MethodChannel.RecordingResult r = app.invoke(channel, method, json);
        assertTrue(channel + " " + method + ": " + r.errorCode + " " + r.errorMessage, r.isSuccess());
        return r.value;
    }

    @Test
    public void navigatorChannelLogsInStoresPreferencesAndLogsOut() {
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
        assertEquals("v2", answer(NAVIGATOR, "nativeGetPreference", "{\"key\":\"dict\"}"));
        assertTrue(app.invoke(NAVIGATOR, "noSuchMethod", null).notImplemented);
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
        assertTrue(app.invoke(channel, "listen", null).isSuccess());
        JavaEventChannel events = (JavaEventChannel) FlutterEngineCache.getInstance().get(App.ENG_INED)
                .getDartExecutor().getMessageHandler(channel);
        events.onEventSink("refresh");
        String printed = app.call(channel, "cancel", null);
        assertTrue(printed, printed.contains("event " + channel + ": \"refresh\""));
    }

    @Test
    public void pluginsAnswerOnTheEngine() {
        toFlutterPage();
        assertEquals("900150983cd24fb0d6963f7d28e17f72", answer("com.zenvatro.util/crypto", "md5String", "\"abc\""));
        assertEquals(app.current().getCacheDir().getPath(), answer("com.zenvatro/path_provider", "getTemporaryDirectory", null));
        assertEquals(true, answer("tencent_log", "init", "{\"aesKey\":\"0123456789abcdef\",\"aesIv\":\"fedcba9876543210\",\"day\":7}"));
        assertTrue(String.valueOf(answer("tencent_log", "getLoganDir", null)).endsWith("logan_v1"));
        assertEquals(true, ((Map<?, ?>) answer("com.zenvatro.util/ocr_view_msg", "canUse", null)).get("texture"));
        assertEquals("Android " + Build.VERSION.RELEASE, answer("com.obs.navigator", "getPlatformVersion", null));
        // OBS upload: progress and completion come back on the OBS event channel
        assertTrue(app.invoke("com.obs/eventChannel", "listen", null).isSuccess());
        assertEquals(true, answer("com.obs.navigator", "startUpload",
                "{\"files\":[{\"endpoint\":\"obs.example\",\"accessKey\":\"a\",\"accessSecret\":\"s\",\"bucketName\":\"b\","
                        + "\"objectKey\":\"evid/a.txt\",\"filePath\":\"" + app.current().getPackageCodePath() + "\"}]}"));
        StringBuilder events = new StringBuilder();
        waitFor(() -> events.append(app.call("com.obs.navigator", "getPlatformVersion", null)).toString().contains("\"status\":2"), 5000);
    }

    @Test
    public void embeddedFeedbackPageHasItsOwnEngineAndClosesOnBack() {
        toLoginScreen();
        startFromScreen(new Intent(app.current(), ContainerActivity.class).putExtra("index", 1));
        assertTrue(app.screen(), app.current() instanceof ContainerActivity && app.screen().contains("feedback"));
        assertNull(FlutterEngineCache.getInstance().get(App.ENG_INED));
        // the fragment's JavaMethodChannel answers with the fragment's context
        assertEquals(0, ((Map<?, ?>) answer(NAVIGATOR, "hasNFC", null)).get("hasNFC"));
        app.back();
        assertTrue(app.screen(), app.current() instanceof LoginRegisterActivity);
        assertEquals("no-handler", app.invoke(NAVIGATOR, "hasNFC", null).errorCode);
    }

    @Test
    public void backgroundServiceRegistersUploadChannel() {
        toLoginScreen();
        UserBean user = new UserBean();
        user.id = user.userId = "u-1";
        user.token = "tk";
        App.getInstance().saveUser(user);
        // RootActivity (mode MAIN) starts it this way after login
        app.current().startService(new Intent(app.current(), FlutterBackgroundService.class));
        NotificationManager nm = (NotificationManager) app.current().getSystemService(Context.NOTIFICATION_SERVICE);
        MethodChannel.RecordingResult shown = app.invoke("com.telrevex.app/UploadService", "showNotification", null);
        assertNull(shown.errorCode);
        List<Notification> posted = shadowOf(nm).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("后台证据存证中", posted.get(0).extras.getString(Notification.EXTRA_TEXT));
        app.invoke("com.telrevex.app/UploadService", "removeNotification", null);
        assertFalse(shadowOf(nm).getAllNotifications().iterator().hasNext());
    }
}

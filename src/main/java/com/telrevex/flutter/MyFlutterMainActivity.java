/*
 * Hosts the Flutter UI on a cached engine and connects it to native features through a
 * JavaMethodChannel, which onCreate creates once per activity. onPostCreate opens the start route
 * named by the launching intent, and onNewIntent asks Flutter to open later routes; both read the
 * same routeName, ForResult and arguments extras. Files shared through send intents are copied in
 * the background. When storage permission is missing, the copy waits for the permission result and
 * the pending URIs are kept in uriList. An APK install keeps its path in apkPath until the
 * install-sources settings screen returns. Activity and permission results not handled here go on
 * to the channel.
 */
package com.telrevex.flutter;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.telrevex.pro.App;
import com.telrevex.pro.R;
import com.telrevex.pro.bean.PushNotice;
import com.telrevex.service.nfc.NFCTools;
import com.zenvatro.Signature;
import com.zenvatro.log.Logger;
import com.zenvatro.util.AppUtil;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import jacky.utils.AppUtils;
import jacky.utils.BitmapUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import me.jessyan.autosize.internal.CancelAdapt;

public class MyFlutterMainActivity extends FlutterActivity implements CancelAdapt {

    /**
     * Makes FlutterActivity attach to the engine already registered in the engine cache under
     * App.ENG_INED instead of creating its own.
     */
    @Override
    public String getCachedEngineId() {
        return App.ENG_INED;
    }

    @Override
    public String getDartEntrypointFunctionName() {
        return FlutterBoost.entryPointName();
    }

    /**
     * Created by initChannel in onCreate and detached in onDestroy; the other methods here use it
     * without a null check.
     */
    private JavaMethodChannel _channel;

    private String engineId;

    private String currentPageName;

    /**
     * Refreshes the cached field from the channel on every call, then returns it.
     */
    public String getCurrentPageName() {
        return currentPageName = _channel.currentPageName;
    }

    /**
     * Returns early once a channel exists; otherwise it creates one for the cached engine id and
     * attaches this activity to it.
     */
    private void initChannel() {
        if (_channel != null)
            return;

        _channel = FlutterBoost.getInstance().generateMethodChannel(getCachedEngineId(), this);
        _channel.attach(this);

    }

    /**
     * Kept so onDestroy can remove the same listener instance that onPostCreate registered.
     */
    private FlutterEngine.EngineLifecycleListener engineLifecycleListener;

    /**
     * These request codes tell the storage-permission request and the install-sources settings
     * screen apart in the result callbacks.
     */
    private static final int REQUEST_SAVE_FILE = 1232;
    private static final int APK_CODE = 1231;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        if (App.isPad()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            //竖屏展示
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(savedInstanceState);
        Signature.init(this);


        App.setIsLive(true);
        // The channel must exist before onPostCreate calls launchFlutter, which uses _channel
        // directly.
        initChannel();
        // Handles a share intent that launched the activity; onNewIntent handles later ones.
        handleIntentSend(getIntent());

        // Created here, after the channel; onResume and onPause check it for null before use.
        mNfcTools = new NFCTools();
        mNfcTools.init(this);
    }


    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Opens the start route after onCreate has set up the channel.
        launchFlutter(_channel);

        FlutterEngine flutterEngine = getFlutterEngine();
        if (flutterEngine != null) {
            // When the engine is about to be destroyed, the activity finishes itself rather than
            // keep showing an engine that is being torn down.
            engineLifecycleListener = new FlutterEngine.EngineLifecycleListener() {
                @Override
                public void onPreEngineRestart() {

                }

                @Override
                public void onEngineWillDestroy() {
                    MyFlutterMainActivity.this.finish();
                }
            };
            flutterEngine.addEngineLifecycleListener(engineLifecycleListener);
        }

    }

    /**
     * Reads the routeName, ForResult and arguments extras from the launching intent and starts
     * that route on _channel. An empty or missing route falls back to welcome. For example, an
     * intent with no extras gives startRoute("welcome", false, null).
     */
    public void launchFlutter(JavaMethodChannel channel) {
        Intent extras = getIntent();
        String routeName = extras.getStringExtra("routeName");

        Logger.d("FlutterActivity===routeName==" + routeName);

        // FLAG_SECURE is added only when the route matches one of the listed names; every other
        // route leaves the window flags unchanged.
        if (AppUtils.equalsString(routeName, "gesturePwdChange")
                || AppUtils.equalsString(routeName, "gesturePwdCreateFirst")
                || AppUtils.equalsString(routeName, "gesturePwdCreate")
                || AppUtils.equalsString(routeName, "gesturePwdCheck")
                || AppUtils.equalsString(routeName, "login/PhoneLoginPage")
                || AppUtils.equalsString(routeName, "changepwd")
                || AppUtils.equalsString(routeName, "login/FindPwdPage")
                || AppUtils.equalsString(routeName, "userSignature")) {
            // 防止敏感页面在最近任务界面或截屏中泄漏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }

        boolean isForResult = extras.getBooleanExtra("ForResult", false);
        Serializable result = extras.getSerializableExtra("arguments");
        String data = TextUtils.isEmpty(routeName) ? "welcome" : routeName;
        _channel.startRoute(data, isForResult, result);
    }


    @Override
    protected void onNewIntent(@NonNull Intent intent) {
        super.onNewIntent(intent);
        // An intent carrying a tag extra is an NFC delivery to this running activity. It is passed
        // to NFCTools before any share or route handling.
        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        Logger.d("onNewIntent action", intent.getAction(), "tag null", tag == null, tag == null ? null : tag.toString());
        if (tag != null) {
            NFCTools.setTagIntent(intent);
        }

        handleIntentSend(intent);

        // An intent without a route, such as an NFC-only or share-only intent, stops here after
        // the handling above.
        String routeName = intent.getStringExtra("routeName");
        if (TextUtils.isEmpty(routeName)) {
            return;
        }

        boolean isForResult = intent.getBooleanExtra("ForResult", false);
        Serializable result = intent.getSerializableExtra("arguments");
        // The map keys are argument and forResult, which differ from the intent extra names
        // arguments and ForResult.
        Map<String, Object> params = new HashMap<>();
        params.put("routeName", routeName);
        params.put("argument", result);
        params.put("forResult", isForResult);

        // The result callbacks only log, so a failed page open is not shown to the user.
        _channel.invokeMethod("openNewPage", params, new MethodChannel.Result() {
            @Override
            public void success(@Nullable Object result) {
                if (result != null)
                    Logger.d("invokeMethod success  result===" + result.toString());
            }

            @Override
            public void error(String errorCode, @Nullable String errorMessage, @Nullable Object errorDetails) {
                Logger.d("invokeMethod errorCode", errorCode, "errorMessage", errorMessage, "errorDetails", errorDetails);
            }

            @Override
            public void notImplemented() {
                Logger.d("invokeMethod notImplemented=====");
            }
        });


    }

    /**
     * Gathers stream URIs from ACTION_SEND (one URI) or ACTION_SEND_MULTIPLE (a list). A send
     * intent with no stream shows a toast and stops; any other action, or a null intent, returns
     * silently. Without write-storage permission the URIs are stored in uriList and the copy
     * resumes when the permission result arrives.
     */
    private void handleIntentSend(Intent intent) {
        ArrayList<Uri> shareUris = null;
        String action = intent == null ? null : intent.getAction();

        if (Intent.ACTION_SEND.equals(action)) {
            Uri sharedUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            if (sharedUri == null) {
                Toast.makeText(this, "文件路径不存在", Toast.LENGTH_SHORT).show();
                return;
            }
            shareUris = new ArrayList<>();
            shareUris.add(sharedUri);
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
            shareUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            if (shareUris == null || shareUris.size() == 0) {
                Toast.makeText(this, "文件路径不存在", Toast.LENGTH_SHORT).show();
                return;
            }

        }
        if (shareUris == null)
            return;


        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            this.uriList = shareUris;
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_SAVE_FILE);
        } else {
            saveFile(shareUris);
        }

    }

    /**
     * Share URIs waiting for the storage-permission result; saveFile clears the field once a copy
     * finishes.
     */
    private ArrayList<Uri> uriList;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // APK_CODE is consumed when the result is OK or install permission is now granted;
        // REQUEST_SAVE_FILE only with RESULT_OK; every other result goes to the framework and the
        // Flutter channel.
        if (requestCode == APK_CODE && (resultCode == RESULT_OK
                || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && getPackageManager().canRequestPackageInstalls()))) {
            // Uses the apkPath that installApp stored before it opened the settings screen.
            installApk(apkPath);
            return;
        } else if (resultCode == RESULT_OK && requestCode == REQUEST_SAVE_FILE) {
            saveFile(uriList);
            return;
        }

        // Results not handled above go to both FlutterActivity and the channel.
        super.onActivityResult(requestCode, resultCode, data);
        _channel.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Copies each URI with BitmapUtils.saveFileByUri on the io scheduler, then shows one toast on
     * the main thread. The toast reports success only if every copy returned true. For example,
     * with three URIs where the second fails, the result is false, but the other two are still
     * attempted. A null or empty list returns without a toast.
     */
    private void saveFile(ArrayList<Uri> shareUris) {

        if (shareUris == null || shareUris.size() == 0)
            return;
        Observable
                .just(shareUris)
                .subscribeOn(Schedulers.io())
                .map(uris -> {
                    boolean result = true;
                    for (Uri uri : uris) {
                        if (!BitmapUtils.saveFileByUri(getApplicationContext(), uri, null)) {
                            result = false;
                        } else {
                            result = result && true;
                        }
                    }
                    return result;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aBoolean -> {
                    if (aBoolean != null) {
                        Toast.makeText(App.getInstance(), aBoolean ? "文件复制成功" : "文件复制失败", Toast.LENGTH_SHORT).show();
                    }
                    // Cleared after the copy so a later permission result does not copy the same
                    // files again.
                    uriList = null;
                });
    }

    private boolean isMagicWindows() {
        return getResources().getConfiguration().toString().contains("hw-magic-windows");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every permission result, including REQUEST_SAVE_FILE, is forwarded to Flutter; a granted
        // REQUEST_SAVE_FILE also copies the stored URIs.
        if (requestCode == REQUEST_SAVE_FILE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Copies the list that handleIntentSend stored while waiting for permission.
            saveFile(uriList);
        }
        _channel.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        // The listener is removed before super.onDestroy so the shared engine keeps no reference
        // to a finished activity.
        FlutterEngine flutterEngine = getFlutterEngine();
        if (flutterEngine != null && engineLifecycleListener != null) {
            flutterEngine.removeEngineLifecycleListener(engineLifecycleListener);
        }
        super.onDestroy();
        _channel.detach();
    }

    /**
     * Sends the push notice's code and msg to Dart as the alipush method, with no result callback.
     */
    public void pushMessage(PushNotice pushNotice) {
        Map<String, Object> map = new HashMap<>();
        map.put("code", pushNotice.code);
        map.put("msg", pushNotice.msg);
        _channel.invokeMethod("alipush", map);
    }

    /**
     * The APK to install, kept while the unknown-sources settings screen is open.
     */
    private String apkPath;

    /**
     * An empty path is ignored. On Android O and later the app needs permission to install unknown
     * apps. If it is granted, the install starts at once; otherwise the settings screen opens and
     * onActivityResult with APK_CODE retries the install. Older versions install directly.
     */
    public void installApp(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        this.apkPath = path;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean haveInstallPermission = getPackageManager().canRequestPackageInstalls();
            if (haveInstallPermission) {
                installApk(apkPath);
            } else {
                Uri packageUri = Uri.parse("package:" + getPackageName());
                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageUri);
                startActivityForResult(intent, APK_CODE);
            }
        } else {
            installApk(apkPath);
        }

    }

    /**
     * Uses ACTION_INSTALL_PACKAGE from Nougat onward and ACTION_VIEW before that. AppUtil.fromFile
     * supplies the file URI for the intent. The activity finishes right after launching the
     * installer.
     */
    private void installApk(String path) {
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
        } else {
            intent = new Intent(Intent.ACTION_VIEW);
        }
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        File file = new File(path);
        Uri data = AppUtil.fromFile(this, intent, file);
        intent.setDataAndType(data, "application/vnd.android.package-archive");
        startActivity(intent);
        finish();
    }


    //=========nfc 相关逻辑=========//

    private NFCTools mNfcTools;

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Passes each resume of this activity on to NFCTools, matching the pause call below.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mNfcTools != null) {
            mNfcTools.onResume(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mNfcTools != null) {
            mNfcTools.onPause(this);
        }
    }

    /**
     * Ignores the description passed in and builds one from the app name and launcher icon. API 33
     * and later use the Builder, API 28 to 32 use the resource-id constructor, and earlier
     * versions use a decoded bitmap.
     */
    @Override
    public void setTaskDescription(ActivityManager.TaskDescription taskDescription) {
        final ActivityManager.TaskDescription taskDes = Build.VERSION.SDK_INT >= 33 ? new ActivityManager.TaskDescription.Builder()
                .setLabel(getString(R.string.app_name))
                .setIcon(R.mipmap.ic_launcher)
                .build() : (Build.VERSION.SDK_INT >= 28 ?
                new ActivityManager.TaskDescription(getString(R.string.app_name), R.mipmap.ic_launcher)
                : new ActivityManager.TaskDescription(getString(R.string.app_name), BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher)));

        //最后别忘了调用该方法回去，否则不起作用
        super.setTaskDescription(taskDes);

    }
}

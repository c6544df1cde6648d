/*
 * Bridges a Flutter engine's "com.telrevex.navigator" channel to native Android features: login
 * flow, preferences, analytics and crash reports, NFC ID-card reads, a date picker, permission
 * pages and route launches. Each instance belongs to one host page, either an Activity or a
 * FlutterFragment, and must be attached before it handles calls or resolves a context. Incoming
 * calls go first to MethodChannelHandler and fall back to the switch in onMethodCall. Pages
 * sharing one messenger are tracked in a static stack, so the most recently attached page receives
 * calls and the handler passes back down when it detaches. startRoute and initAppSdkParamToFlutter
 * send parameter maps the other way, from native code to Dart.
 */
package com.telrevex.flutter;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;
import android.widget.DatePicker;

import androidx.core.app.ActivityCompat;

import com.telrevex.dialog.AlertDialog;
import com.telrevex.http.ParamInterceptor;
import com.telrevex.pro.App;
import com.telrevex.pro.JPushReceiver2;
import com.telrevex.pro.R;
import com.telrevex.pro.bean.UserBean;
import com.telrevex.pro.ui.interview.IntervieweeListActivity;
import com.telrevex.service.nfc.IdCardNFC;
import com.telrevex.service.nfc.NfcUtils;
import com.zenvatro.log.Logger;
import com.zenvatro.util.ViewUtils;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.bugly.crashreport.inner.InnerApi;
import com.umeng.analytics.MobclickAgent;

import io.flutter.embedding.android.FlutterFragment;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.reactivex.Observable;

import jacky.utils.AppUtils;
import jacky.utils.PreferenceUtils;
import jacky.utils.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class JavaMethodChannel extends MethodChannel implements MethodChannel.MethodCallHandler {

    /**
     * Host set by attach(Activity); getContext() prefers it over the fragment, and installApp only
     * works when it is a MyFlutterMainActivity.
     */
    private Activity activity;
    private FlutterFragment fragment;

    /**
     * Request code for the vendor component permissions asked for in checkBrandPermission; the
     * answer comes back through onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE_BRAND = 112;
    private final MethodChannelHandler methodChannelHandler;
    private final JavaEventChannel javaEventChannel;
    /**
     * Overwritten each time Dart sends getCurrentPageName; it holds whatever name Dart last
     * reported.
     */
    public String currentPageName;
    /** Pages attached per engine messenger, latest last; pages on the cached engine share it, and the latest takes the calls. */
    private static final Map<BinaryMessenger, List<JavaMethodChannel>> ATTACHED = new WeakHashMap<>();
    private final BinaryMessenger messenger;

    /**
     * Every instance registers under the same channel name, so on a shared messenger the last
     * handler set is the one that runs.
     */
    public JavaMethodChannel(BinaryMessenger messenger, Object object) {
        super(messenger, "com.telrevex.navigator");
        this.messenger = messenger;
        methodChannelHandler = new MethodChannelHandler(this, RequestPermissionDelegate.create(object), RequestActivityDelegate.create(object));
        javaEventChannel = JavaEventChannel.getInstance(messenger);
    }


    @Override
    public void onMethodCall(MethodCall call, Result result) {
        // The delegate handler gets the first chance at every call; a true return means it has
        // already answered result, and the switch is skipped.
        if (methodChannelHandler.onMethodCall(getContext(), call, result)) return;

        String methodName = call.method;
        Logger.i("Flutter2Java---Method=", methodName, ",Arguments=", call.arguments);
        switch (methodName) {
            case "getCurrentPageName": {
                currentPageName = call.argument("currentPageName");
                Logger.d("currentPageName===" + currentPageName);
                break;
            }
            case "startPage": {
                final String route = call.argument("route");
                FlutterBoost.startActivity(getContext(), route);
                break;
            }
            case "toApplicationDetailSettings": {
                result.success(AppUtils.toApplicationDetailSettings(getContext()));
                break;
            }
            case "toSettingActivity": {
                result.success(AppUtils.toSettings(getContext()));
                break;
            }
            case "installApp": {
                if (activity instanceof MyFlutterMainActivity) {
                    String appPath = call.arguments.toString();
                    ((MyFlutterMainActivity) activity).installApp(appPath);
                }
                break;
            }
            case "canDrawOverlays": {
                result.success(AppUtils.canDrawOverlays(getContext()));
                break;
            }
            case "openDrawOverlaysPermissionAndroid": {
                // A missing "force" key, a null value or non-map arguments all leave force false.
                boolean force = false;
                Object arguments = call.arguments;
                if (arguments instanceof Map) {
                    final Boolean isForce = (Boolean) ((Map) arguments).get("force");
                    force = isForce != null && isForce;
                }
                AppUtils.showOpenDrawOverlays(App.getCurrentActivity(), force);
                result.success(true);
                break;
            }
            case "isIgnoreBatteryOptimizations": {
                result.success(AppUtils.isIgnoreBatteryOptimizations(getContext()));
                break;
            }
            case "requestIgnoreBatteryOptimizations": {
                result.success(AppUtils.requestIgnoreBatteryOptimizations(getContext()));
                break;
            }
            case "getPushDeviceId": {
                final String targetId = JPushReceiver2.getPushDeviceId();
                result.success(targetId);
                Logger.d("onMethodCallname==" + methodName + "===" + targetId);
                break;
            }
            case "login": {
                // Code 1 clears the saved password and reopens LoginPage with autoLogin off; code
                // 2 also stores userName as the forgotten-gesture account first; any other code
                // does nothing.
                int code = (int) call.argument("code");
                if (code == 1) {
                    PreferenceUtils.put("file_user", "loginPassword", "");
                    Map<String, Object> param = new HashMap<>();
                    param.put("autoLogin", false);
                    FlutterBoost.startActivity(App.getCurrentActivity(), "LoginPage", param);
                } else if (code == 2) {
                    String userName = call.argument("userName");
                    PreferenceUtils.put("file_user", "forgetGesturePwdAccount", userName);
                    PreferenceUtils.put("file_user", "loginPassword", "");
                    Map<String, Object> param = new HashMap<>();
                    param.put("autoLogin", false);
                    FlutterBoost.startActivity(App.getCurrentActivity(), "LoginPage", param);
                }
                break;
            }
            case "forResult": {
                Log.i("test", call.arguments.toString());
                // Shadows the activity field: only the current foreground activity is checked and
                // finished, returning RESULT_OK with no data intent.
                Activity activity = App.getCurrentActivity();
                //返回数据给上一个页面
                if (activity instanceof MyFlutterMainActivity) {
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                }

                break;
            }
            case "pageStart": {
                MobclickAgent.onPageStart(call.arguments.toString());
                break;
            }
            case "pageEnd": {
                MobclickAgent.onPageEnd(call.arguments.toString());
                break;
            }
            case "report": {
                String type = call.argument("type");
                String msg = call.argument("msg");
                // Both branches post the message as a caught exception; the "string" type also
                // sends it through InnerApi.postU3dCrashAsync.
                if (type.equals("string")) {
                    CrashReport.postCatchedException(new Exception(msg));
                    InnerApi.postU3dCrashAsync("", msg, "");
                } else {
                    CrashReport.postCatchedException(new Exception(msg));
                }
                result.success("OK");
                break;
            }
            case "openFileDoc": {
                ToastUtil.showMsg("本地pdf文档记录查看，已注释");
                break;
            }
            case "openFile": {
                ToastUtil.showMsg("打开文件，不予处理");
                result.success("OK");
                break;
            }
            // Reports only whether the device has an adapter, as 1 or 0 under "hasNFC", not
            // whether NFC is switched on; checkNFCOpen covers that.
            case "hasNFC": {
                NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(getContext());
                if (nfcAdapter == null) {
                    Map<String, Object> nfcResult = new HashMap<>();
                    nfcResult.put("hasNFC", 0);
                    result.success(nfcResult);
                } else {
                    Map<String, Object> nfcResult = new HashMap<>();
                    nfcResult.put("hasNFC", 1);
                    result.success(nfcResult);
                }
                break;
            }
            case "startIdCardNFCByYZWL": {
                // The argument map configures the shared IdCardNFC instance before the read
                // starts, and the listener answers asynchronously once the card read ends.
                final Map<String, Object> map = (Map<String, Object>) call.arguments;
                IdCardNFC.getInstance(getContext()).fromJson(map).startIdCardNFCByYZWL(new IdCardNFC.IdCardNFCResultListener() {
                    @Override
                    public void onLoginSuccess(Map<String, Object> map) {
                        // Flutter throws IllegalStateException when a result is answered a second
                        // time, so a late or repeated listener callback is swallowed here instead
                        // of crashing.
                        try {
                            result.success(map);
                        } catch (IllegalStateException e) {
                        }
                    }

                    @Override
                    public void onLoginFailed(String code, String error) {
                        try {
                            result.error(code, error, null);
                        } catch (IllegalStateException e) {
                        }
                    }
                });
                break;
            }
            case "startIdCardNFC": {
                final Map<String, Object> map = (Map<String, Object>) call.arguments;
                IdCardNFC.getInstance(getContext()).fromJson(map).startIdCardNFC(new IdCardNFC.IdCardNFCResultListener() {
                    @Override
                    public void onLoginSuccess(Map<String, Object> map) {
                        // Same guard as the other NFC variant: a repeated success or failure
                        // callback after the first reply is ignored.
                        try {
                            result.success(map);
                        } catch (IllegalStateException e) {
                        }
                    }

                    @Override
                    public void onLoginFailed(String code, String error) {
                        try {
                            result.error(code, error, null);
                        } catch (IllegalStateException e) {
                        }
                    }
                });
                break;
            }
            case "setPasswordNull": {
                PreferenceUtils.put("file_user", "loginPassword", "");
                Map<String, Object> param = new HashMap<>();
                param.put("autoLogin", false);
                FlutterBoost.startActivity(App.getCurrentActivity(), "LoginPage", param);
                break;
            }
            case "nativeSetPreference": {
                final String key = call.argument("key");
                final String value = call.argument("value");
                // Without a key nothing is stored and Dart gets false; a null value is still
                // passed through to PreferenceUtils.
                if (key == null) {
                    result.success(false);
                    return;
                }

                PreferenceUtils.put("file_common", key, value);
                result.success(true);
                break;
            }
            case "nativeGetPreference": {
                final String key = call.argument("key");
                if (key == null) {
                    result.success(null);
                } else {
                    result.success(PreferenceUtils.getString("file_common", key));
                }
                break;
            }
            case "loginUserData": {
                // Saves the user parsed from the call and then refreshes the push alias,
                // presumably so the alias reflects the newly saved user.
                final UserBean bean = UserBean.getUserBeanFromFlutterMap(call);
                App.getInstance().saveUser(bean);
                JPushReceiver2.setJpushAlias();
                result.success(true);
                break;
            }
            case "staticsValue": {
                String staticsName = call.argument("staticsName");
                Map<String, Object> staticsValue = call.argument("staticsValue");
                MobclickAgent.onEventObject(App.getCurrentActivity(), staticsName, staticsValue);
                break;
            }
            case "toBootManagerActivity": {
                // The permission request is asynchronous and its boolean is ignored, so the boot
                // manager page opens whether or not the vendor permission is granted.
                checkBrandPermission();
                Boolean noWayToSetting = call.argument("noWayToSetting");
                result.success(AppUtils.toBootManagerActivity(getContext(), Boolean.TRUE.equals(noWayToSetting)));
                break;
            }
            case "jumpWaitConnect": {
                ViewUtils.startActivity(getContext(), IntervieweeListActivity.class);
                result.success(true);
                break;
            }
            case "datePicker": {
                // The standard codec sends values that fit in 32 bits as Integer and larger ones
                // as Long, so both types are unboxed here; null becomes 0.
                Object timestampObj = call.argument("initDataTimeInMillis");
                long timestamp;
                if (timestampObj == null) {
                    timestamp = 0;
                } else {
                    if (timestampObj instanceof Integer) {
                        //数值较小时以Integer传入
                        timestamp = (long) ((Integer) timestampObj);
                    } else {
                        timestamp = (long) timestampObj;
                    }
                }

                // Dismiss also fires after a date is chosen; this flag makes the dismiss listener
                // reply null only on cancel, so result is answered exactly once.
                AtomicBoolean isOnDateSet = new AtomicBoolean(false);
                final Calendar calendar = Calendar.getInstance();
                // A zero or negative timestamp keeps the current date as the picker's start, for
                // example null gives today.
                if (timestamp > 0) {
                    calendar.setTimeInMillis(timestamp);
                }
                DatePickerDialog pickerDialog = new DatePickerDialog(getContext(), R.style.DialogTheme, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                        isOnDateSet.set(true);
                        // Month is zero-based as in Calendar, and hours and minutes stay from the
                        // start value, so picking a new day keeps the original time of day.
                        calendar.set(year, month, dayOfMonth);
                        result.success(calendar.getTimeInMillis());
                    }
                },
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));
                pickerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (!isOnDateSet.get()) {
                            result.success(null);
                        }
                    }
                });
                pickerDialog.show();
                break;
            }
            case "pop": {
                MobclickAgent.onKillProcess(getContext());
                break;
            }
            case "checkNFCOpen": {
                NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(getContext());
                // At most one dialog is shown: the permission prompt takes precedence, and a
                // device with no adapter but the option present gets no dialog.
                if (!NfcUtils.hasNfcOption(getContext())) {
                    new AlertDialog()
                            .setTitleDismiss(true)
                            .setContent("NFC权限未开启")
                            .setBtnCancel("取消", null)
                            .setBtnOk("去开启", (dialog, which) -> {
                                NfcUtils.toSettingsNfcPermission(App.getCurrentActivity(), 1);
                            })
                            .show(App.getCurrentActivity());
                } else if (nfcAdapter != null && !nfcAdapter.isEnabled()) {
                    new AlertDialog()
                            .setTitleDismiss(true)
                            .setContent("请在系统设置中先启用NFC功能")
                            .setBtnCancel("取消", null)
                            .setBtnOk("去开启", (dialog, which) -> {
                                NfcUtils.toSettingsNfcOpen(App.getCurrentActivity(), 1);
                            })
                            .show(App.getCurrentActivity());
                }
                // Answered at once without waiting for the dialogs, so it reflects the state
                // before the user acts; true only when an adapter exists and is enabled.
                result.success(nfcAdapter != null && nfcAdapter.isEnabled() ? true : false);
                break;
            }
            case "initAppSdkAndroid": {
                //设置showPrivateNotification = 1
                PreferenceUtils.put("file_common", "showPrivateNotification", 1);
                App.getInstance().initAppSdk();
                initAppSdkParamToFlutter();

                // Observable.timer emits on RxJava's computation scheduler, so the alias is set
                // one second later off the caller's thread.
                Observable.timer(1, TimeUnit.SECONDS)
                        .subscribe(timer -> {
                            //init app 1秒后设置极光
                            JPushReceiver2.setJpushAlias();
                        });
                result.success(true);
                break;
            }
            case "firstLaunch":
            case "agreeUserProtocol": {
                break;
            }
            // Both calls store the new gesture password on the current user; nothing is stored
            // when no user is logged in.
            case "updateGesturePassword":
            case "createFirstGesturePasswordSuccess": {
                String gesturePassword = call.argument("gesturePassword");
                UserBean mBean = App.getCurrentUser();
                if (mBean != null) {
                    mBean.gesturePassword = gesturePassword;
                    App.getInstance().saveUser(mBean);
                }
                break;
            }
            // Unknown method names reach Dart as a not-implemented error.
            default:
                result.notImplemented();
                break;
        }
    }

    /**
     * Sends device details to Dart under "initParam" with no reply callback.
     */
    private void initAppSdkParamToFlutter() {
        Map<String, Object> param = new ArrayMap<>();
        // The stored IMEI is reset to an empty string before being read back, so the map gets
        // whatever the getter returns after that reset.
        ParamInterceptor.setImei("");
        final String imei = ParamInterceptor.getImei();
        // The map is fresh here, so putMapNoKey always inserts; it matters only in startRoute,
        // where callers may supply keys.
        putMapNoKey(param, "imei", imei);
        putMapNoKey(param, "phoneModel", android.os.Build.MODEL);
        putMapNoKey(param, "systemVersion", android.os.Build.VERSION.RELEASE);

        String proxyHost = System.getProperty("http.proxyHost");
        String proxyPort = System.getProperty("http.proxyPort");
        // A proxy entry is added only when both system properties are non-empty, for example host
        // "proxy" and port "8888" give "proxy:8888".
        if (!TextUtils.isEmpty(proxyHost) && !TextUtils.isEmpty(proxyPort)) {
            param.put("proxy", proxyHost + ":" + proxyPort);
        }

        param.put("show_log", false);
        invokeMethod("initParam", param);
    }

    /**
     * 权限、Activity result转发
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Hosts forward their activity results here so the delegate can finish requests it
        // started.
        methodChannelHandler.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Also receives the answer to the vendor permission request made in requestPermission.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        methodChannelHandler.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void attach(Activity activity) {
        this.activity = activity;
        attach();
    }

    public void attach(FlutterFragment fragment) {
        this.fragment = fragment;
        attach();
    }

    /**
     * Adding to the end of the shared list makes this page the handler, matching the
     * setMethodCallHandler call just before it.
     */
    private void attach() {
        methodChannelHandler.attach();
        setMethodCallHandler(this);
        attachedPages().add(this);
    }

    /**
     * Creates the list for a messenger on first use, so it never returns null.
     */
    private List<JavaMethodChannel> attachedPages() {
        List<JavaMethodChannel> pages = ATTACHED.get(messenger);
        if (pages == null) {
            ATTACHED.put(messenger, pages = new ArrayList<>());
        }
        return pages;
    }

    /**
     * Clearing the handler stops further calls from Flutter; when a page below on the same engine is
     * still attached, its channel takes the calls again. Clearing the hosts makes getContext()
     * throw until attach() is called again.
     */
    public void detach() {
        activity = null;
        fragment = null;

        methodChannelHandler.detach();
        List<JavaMethodChannel> pages = attachedPages();
        // Whether this page is the one handling calls must be decided before removal; afterwards
        // the last element would be a different page.
        boolean handling = !pages.isEmpty() && pages.get(pages.size() - 1) == this;
        pages.remove(this);
        if (handling) {
            // Registration is by channel name on the shared messenger, so setting another page's
            // handler on this channel routes calls to that page. For example, with pages [A, B], B
            // detaching hands calls to A; A detaching leaves B in charge.
            setMethodCallHandler(pages.isEmpty() ? null : pages.get(pages.size() - 1));
        }
    }

    /**
     * 从原生启动一个页面
     *
     * @param route      路由名
     * @param needResult 是否需要提供result
     * @param arguments  参数
     */
    public void startRoute(String route, boolean needResult, final Serializable arguments) {
        // A caller's map is changed in place; a null argument gets a fresh map instead.
        Map param = null != arguments ? (Map) arguments : new HashMap();
        param.put("_#_route_#_", route);
        param.put("_#_result_#_", needResult);

        // One-shot flag: it is read and reset to false, so only the first route started after it
        // was set carries deleteDictInfo true.
        final boolean deleteDictInfo = PreferenceUtils.getBoolean("file_common", "is_need_delete_dic_pre", false);
        param.put("deleteDictInfo", deleteDictInfo); //是否需要删除本地字典表
        if (deleteDictInfo) {
            PreferenceUtils.put("file_common", "is_need_delete_dic_pre", false); //改为false
        }

        //准备好flutter相关参数
        {
            final String imei = ParamInterceptor.getImei();
            // Device fields are added only when the caller did not already supply them, while
            // route, result flag, deleteDictInfo, proxy and show_log always overwrite.
            putMapNoKey(param, "imei", imei);
            putMapNoKey(param, "phoneModel", android.os.Build.MODEL);
            putMapNoKey(param, "systemVersion", android.os.Build.VERSION.RELEASE);
            putMapNoKey(param, "phoneBrand", android.os.Build.BRAND);
            putMapNoKey(param, "phoneManu", android.os.Build.MANUFACTURER);
            putMapNoKey(param, "phoneProduct", android.os.Build.PRODUCT);

            String proxyHost = System.getProperty("http.proxyHost");
            String proxyPort = System.getProperty("http.proxyPort");
            if (!TextUtils.isEmpty(proxyHost) && !TextUtils.isEmpty(proxyPort)) {
                param.put("proxy", proxyHost + ":" + proxyPort);
            }

            param.put("show_log", false);
        }

        // Sent with no reply callback, so Dart's answer is not read here.
        invokeMethod("startRoute", param);
    }

    /**
     * Keeps an existing entry even if its value is null, since only key presence is checked.
     */
    private void putMapNoKey(final Map<String, Object> param, final String key, final Object value) {
        if (!param.containsKey(key)) param.put(key, value);
    }


    /**
     * Throws until a host is attached and again after detach(); with a fragment host the result is
     * whatever the fragment returns, which may be null.
     */
    private Context getContext() {
        if (null != activity) return activity;
        if (null == fragment) throw new IllegalStateException("u must call attach().");
        return fragment.getContext();
    }

    /**
     * native向flutter发送数据
     */
    private void eventSink(Object arguments) {
        // Outgoing data goes through the event channel fetched for this messenger in the
        // constructor rather than through this method channel.
        if (javaEventChannel == null) {
            Logger.d("cannot use onEventSink, javaEventChannel is null");
            return;
        }
        javaEventChannel.onEventSink(arguments);
    }

    /*检测厂商权限处理*/
    private boolean checkBrandPermission() {
        // Lowercasing lets brand names match case-insensitively, and a null brand falls through to
        // the default case, which returns true.
        String brand = android.os.Build.BRAND == null ?
                "" : android.os.Build.BRAND.toLowerCase();
        switch (brand) {
            case "huawei":
            case "honor":
                // Two brand names share this vendor component permission; a second vendor group
                // uses its own permission below.
                return requestPermission("com.huawei.permission.external_app_settings.USE_COMPONENT", REQUEST_CODE_BRAND);
            case "oppo":
                return requestPermission("oppo.permission.OPPO_COMPONENT_SAFE", REQUEST_CODE_BRAND);
            default:
                return true;
        }
    }

    private boolean requestPermission(String permission, int requestCode) {
        // Returns false only when a request was actually launched, because the grant arrives
        // later; an existing grant returns true.
        if (ActivityCompat.checkSelfPermission(getContext(), permission) != PackageManager.PERMISSION_GRANTED) {
            // 申请权限
            if (null != activity) {
                ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
            } else if (null != fragment) {
                // The request goes through the fragment, so the result is delivered to the
                // fragment rather than to an activity host.
                fragment.requestPermissions(new String[]{permission}, requestCode);
            } else {
                return true;
            }
            return false;
        }

        //已有权限
        return true;
    }

}

/*
 * Bridges a Flutter method channel named tencent_log to two native log sinks. Logan writes
 * encrypted log files on the device and can upload one day's file to a server, and an asynchronous
 * CLS producer client sends structured log items to a topic. onMethodCall dispatches each call by
 * name, and "init" has to come first because it builds the producer client and the Logan config
 * that later calls rely on. The static instance set on attach lets the static w method forward
 * messages to the producer, and extraMap, set by "extra", is appended to every item sent.
 */
package com.tencent.log;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.dianping.logan.Logan;
import com.dianping.logan.LoganConfig;
import com.dianping.logan.SendLogCallback;
import com.dianping.logan.Util;
import com.tencentcloudapi.cls.android.producer.AsyncProducerClient;
import com.tencentcloudapi.cls.android.producer.AsyncProducerConfig;
import com.tencentcloudapi.cls.android.producer.Callback;
import com.tencentcloudapi.cls.android.producer.Result;
import com.tencentcloudapi.cls.android.producer.common.LogContent;
import com.tencentcloudapi.cls.android.producer.common.LogItem;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class FlutterLogPlugin implements MethodChannel.MethodCallHandler, FlutterPlugin {

    /// The MethodChannel that will the communication between Flutter and native Android
    ///
    /// This local reference serves to register the plugin with the Flutter Engine and unregister it
    /// when the Flutter Engine is detached from the Activity
    private MethodChannel channel;
    private Context mContext;
    /**
     * Set while attached to an engine so that static callers of w can reach this instance's
     * producer client; cleared on detach, after which w writes only to Logan.
     */
    private static FlutterLogPlugin mPlugin;

    private AsyncProducerClient client;
    private String topicId;
    private String mLoganFilePath;

    /**
     * Key/value pairs from the "extra" call that putLog appends to every outgoing item after its
     * own fields; null until that call is made.
     */
    private Map<String, String> extraMap;

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        switch (call.method) {
            // Both setups read the same arguments map, but only loganInit replies: false when
            // there is no external files directory or the AES key or IV is missing, true
            // otherwise. The producer client is built even when Logan setup fails.
            case "init":
                tencentInit(call.arguments, result);
                loganInit(call.arguments, result);
                break;
            case "extra":
                // Replaces any previous extras wholesale; sending null stops extras from being
                // appended.
                extraMap = (Map<String, String>) call.arguments;
                result.success(true);
                break;
            case "log2":
                // Sends the map as the fields of a single item with no CONTENT field and writes
                // nothing to Logan.
                putLog(null, (Map<String, String>) call.arguments);
                result.success(true);
                break;
            case "getLoganDir":
                result.success(mLoganFilePath);
                break;
            case "flush":
                flush(result);
                break;
            case "cleanAllLogs":
                break;
            case "close":
                // Only the producer is closed and Logan keeps writing; a close failure is recorded
                // to Logan with flag 1 instead of being reported to Dart.
                if (client != null) {
                    try {
                        client.close();
                    } catch (Exception e) {
                        Logan.w(Log.getStackTraceString(e), 1);
                    }
                }
                result.success(null);
                break;
            case "log":
                log(call.arguments, result);
                break;
            case "upload":
                uploadToServer(call.arguments, result);
                break;
            default:
                result.notImplemented();
                break;
        }
    }

    private void tencentInit(Object arguments, MethodChannel.Result result) {
        Map<?, ?> params = (Map<?, ?>) arguments;
        String endpoint = Utils.getString(params, "endpoint");
        String accessKeyId = Utils.getString(params, "secretId");
        String accessKey = Utils.getString(params, "secretKey");

        topicId = Utils.getString(params, "topicId");

        // The producer config takes the context, the endpoint and the credential pair from the
        // arguments, plus two fixed values.
        AsyncProducerConfig config = new AsyncProducerConfig(
                mContext, endpoint, accessKeyId, accessKey, "", "127.0.0.1");
        client = new AsyncProducerClient(config);
    }

    private void loganInit(Object arguments, MethodChannel.Result result) {
        // Logan files live under the app's external files directory, which can be null when shared
        // storage is unavailable; in that case init reports false and Logan is not initialized.
        File loganCacheDirectory = mContext.getExternalFilesDir(null);
        if (loganCacheDirectory == null) {
            result.success(false);
            return;
        }

        LoganConfig.Builder configBuilder = new LoganConfig.Builder();

        String aesKey = "";
        String aesIV = "";

        if (arguments instanceof Map) {
            Map<?, ?> params = (Map<?, ?>) arguments;

            Long maxFileLen = Utils.getLong(params, "maxFileLen");
            if (maxFileLen != null) {
                configBuilder.setMaxFile(maxFileLen);
            }

            Integer day = Utils.getInt(params, "day");
            if (day != null) {
                configBuilder.setDay(day);
            }

            aesKey = Utils.getString(params, "aesKey");
            // A missing key is normalized to empty, so the single check below covers both absent
            // and blank values.
            if (!Utils.isNotEmpty(aesKey)) {
                aesKey = "";
            }

            aesIV = Utils.getString(params, "aesIv");
            if (!Utils.isNotEmpty(aesIV)) {
                aesIV = "";
            }
        }

        // Both values must be present, so without them init fails before the log path is set.
        if (Utils.isEmpty(aesKey) || Utils.isEmpty(aesIV)) {
            result.success(false);
            return;
        }
        // This is set only after validation passes, so getLoganDir returns null until a successful
        // init; upload also builds day-file paths from this directory.
        mLoganFilePath = loganCacheDirectory.getAbsolutePath() + File.separator + "logan_v1";

        // The cache path is in internal storage, while the log files go to the external directory.
        configBuilder
                .setCachePath(mContext.getFilesDir().getAbsolutePath())
                .setPath(mLoganFilePath)
                .setEncryptKey16(aesKey.getBytes())
                .setEncryptIV16(aesIV.getBytes());
        Logan.init(configBuilder.build());

        result.success(true);
    }

    private void log(Object arguments, MethodChannel.Result result) {
        if (arguments instanceof Map) {
            Map<?, ?> params = (Map<?, ?>) arguments;

            String msg = Utils.getString(params, "log");
            // Without a type the message reaches neither sink, yet the call still replies with
            // success.
            Integer type = Utils.getInt(params, "type");
            if (type != null) {
                w(msg, type);
            }
        }
        result.success(null);
    }

    /**
     * Public entry for native code as well as for the channel: it writes msg to Logan with the
     * given flag when msg is non-empty, then forwards it to the producer as a CONTENT field.
     */
    public static void w(String msg, int flag) {
        if (Utils.isNotEmpty(msg)) {
            Logan.w(msg, flag);
        }
        if (mPlugin != null) {
            mPlugin.putLog(msg, null);
        }
    }

    private void putLog(String msg, Map<String, String> params) {
        // There is nothing to send when there are neither fields nor a message; a non-null but
        // empty params map still produces an item holding only the timestamp and the extras.
        if (params == null && TextUtils.isEmpty(msg)) {
            return;
        }
        // Before init there is no client, so the item is discarded rather than queued.
        if (client == null) {
            return;
        }
        List<LogItem> logItemList = new ArrayList<>();
        // One item per call, stamped with the current time in milliseconds. Fields are pushed in
        // the order params, CONTENT, extras, so params {a:1} with message "hi" and extras {u:9}
        // yields a, CONTENT, u.
        LogItem logItem = new LogItem(new Date().getTime());
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                logItem.PushBack(new LogContent(entry.getKey(), entry.getValue()));
            }
        }
        if (!TextUtils.isEmpty(msg)) {
            logItem.PushBack(new LogContent("CONTENT", msg));
        }
        if (extraMap != null) {
            for (Map.Entry<String, String> entry : extraMap.entrySet()) {
                logItem.PushBack(new LogContent(entry.getKey(), entry.getValue()));
            }
        }
        logItemList.add(logItem);
        try {
            // putLogs runs asynchronously and the callback only writes the outcome to logcat, so
            // delivery results never reach Dart; an exception thrown during the call itself is
            // written to Logan.
            client.putLogs(topicId, logItemList, new Callback() {
                @Override
                public void onCompletion(Result result) {
                    Log.d("TencentLog", "onCompletion: " + result.toString());
                }
            });
        } catch (Exception e) {
            Logan.w(Log.getStackTraceString(e), 1);
        }
    }

    private void flush(final MethodChannel.Result result) {
        // Asks Logan to flush; the reply is sent as soon as the call returns.
        Logan.f();
        result.success(null);
    }

    private void uploadToServer(Object arguments, final MethodChannel.Result result) {
        if (!(arguments instanceof Map)) {
            result.success(false);
            return;
        }

        Map<?, ?> params = (Map<?, ?>) arguments;
        // date must be a numeric string because it is parsed as a long before being passed to
        // Util.getDateStr; a non-numeric value throws from this method.
        final String date = Utils.getString(params, "date");
        String serverUrl = Utils.getString(params, "serverUrl");
        String appId = Utils.getString(params, "appId");
        String unionId = Utils.getString(params, "unionId");
        String deviceId = Utils.getString(params, "deviceId");
        String appVersion = Utils.getString(params, "appVersion");
        // Unboxing throws when "delete" is absent or not a Boolean, so callers must always send
        // it.
        final boolean delete = (boolean) params.get("delete");

        if (Utils.isEmpty(date) || Utils.isEmpty(serverUrl)) {
            // Empty arguments are reported as a success carrying a message string, not as an
            // error, so Dart has to inspect the returned value.
            result.success("args is empty");
            return;
        }

        Logan.s(serverUrl, Util.getDateStr(Long.parseLong(date)),
                appId, unionId, deviceId, "", appVersion, new SendLogCallback() {
                    @Override
                    public void onLogSendCompleted(int i, byte[] bytes) {
                        String detail = "";
                        if (bytes != null) {
                            detail = new String(bytes);
                        }
                        Log.d("Logan", "upload result, httpCode: " + i + ", details: " + detail);
                        // A file is removed only on HTTP 200 with delete set, and it is looked up
                        // by the raw date argument under mLoganFilePath, so a date argument D maps
                        // to logan_v1/D.
                        if (i == 200 && delete) {
                            File file = new File(mLoganFilePath + File.separator + date);
                            if (file.exists()) {
                                Log.d("Logan", "Delete logan file: " + file.getAbsolutePath());
                                file.delete();
                            }
                        }
                    }
                });
    }

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        // Registers this instance on the tencent_log channel and keeps the application context,
        // which init needs for both sinks.
        channel = new MethodChannel(binding.getBinaryMessenger(), "tencent_log");
        channel.setMethodCallHandler(this);
        mContext = binding.getApplicationContext();
        mPlugin = this;
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        // Clearing mPlugin stops static w calls from reaching this instance; the producer client
        // is left open.
        channel.setMethodCallHandler(null);
        mContext = null;
        mPlugin = null;
    }
}

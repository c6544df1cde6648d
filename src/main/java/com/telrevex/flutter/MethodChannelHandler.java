/*
 * Dispatches Flutter method-channel calls by method name to native handlers, which the constructor
 * registers in a map. It also forwards events from the global native event bus back to Flutter as
 * "nativeEventBus" calls. The host forwards activity and permission results here: the all-files
 * storage delegate sees them first, then the audio recorder request or the interview delegate gets
 * them. attach registers the event listener, and detach removes it and unbinds the interview
 * socket listener, so the two calls belong together. Some handlers reply later: live-face results
 * are posted after 500 ms, and the recorder reply waits in a field until its activity result
 * arrives and the copy finishes off the main thread.
 */
package com.telrevex.flutter;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.telrevex.pro.App;
import com.telrevex.pro.bean.UserBean;
import com.telrevex.pro.notification.NotifyRouterClient;
import com.telrevex.pro.ui.interview.EnterInterviewDelegate;
import com.telrevex.pro.ui.interview.video.TRTCHolder;
import com.telrevex.pro.ui.interview.video.service.InterviewSocketManager;
import com.telrevex.pro.ui.interview.video.service.InterviewVideoService;
import com.telrevex.pro.ui.interview.video.service.InterviewVideos;
import com.telrevex.pro.ui.interview.video.service.WebSocket;
import com.telrevex.pro.ui.interview.video.service.bean.IntervieweeBean;
import com.telrevex.pro.ui.interview.video.ui.InterviewArgument;
import com.telrevex.service.liveface.LiveFace;
import com.telrevex.service.liveface.LiveFaceVerifyRequest;
import com.telrevex.service.liveface.LiveFaceVerifyResult;
import com.zenvatro.log.Logger;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import jacky.utils.AppUtils;
import jacky.utils.JsonUtils;
import jacky.utils.PermissionUtils;
import jacky.utils.ToastUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okio.BufferedSink;
import okio.Okio;

/**
 * 处理Flutter 通过MethodChannel 回调的的方法处理器
 */
final class MethodChannelHandler {

    /**
     * Request code sent with the record-sound intent; onActivityResult matches on it to route the
     * recorder's reply to handleRecordAudio.
     */
    public static final int REQUEST_RECORD_AUDIO = 40;

    /**
     * Each handler must reply through result itself, either before returning or later from a
     * callback it sets up.
     */
    interface OnMethodCallInvoke {
        void onMethodCall(Context context, MethodCall call, MethodChannel.Result result);
    }

    /**
     * Filled only in the constructor and read by onMethodCall, keyed by the Flutter method name.
     */
    private final Map<String, OnMethodCallInvoke> caller = new HashMap<>();
    private final MethodChannel methodChannel;

    /**
     * 主线程，回调数据回Flutter
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Built once in the constructor so that attach and detach register and unregister the same
     * instance.
     */
    private final GlobalFlutterEventBus.OnEventListener onEventListener;
    private final RequestActivityDelegate requestActivityDelegate;
    /**
     * Created lazily by getAllFileAccessPermissionDelegate, so it stays null, and result callbacks
     * skip it, until getExternalSdcardPath has run with a current activity.
     */
    private AllFileAccessPermissionDelegate allFileAccessPermissionDelegate;
    /**
     * Pending reply for startRecordAudio. handleRecordAudio takes and clears it before answering,
     * and a new startRecordAudio call replaces any reply still waiting.
     */
    private MethodChannel.Result recordBridgeResult;
    /**
     * Destination path for the copied recording; it is read on the IO thread inside
     * handleRecordAudio.
     */
    private String saverecordAudioPath;
    private final EnterInterviewDelegate enterInterviewDelegate;
    private final RequestPermissionDelegate requestPermissionDelegate;

    /**
     * Wires the delegates and registers every channel handler. Handlers run only through
     * onMethodCall, and event forwarding starts only after attach.
     */
    public MethodChannelHandler(MethodChannel methodChannel, RequestPermissionDelegate requestPermissionDelegate, RequestActivityDelegate requestActivityDelegate) {
        this.methodChannel = methodChannel;
        this.requestActivityDelegate = requestActivityDelegate;
        this.requestPermissionDelegate = requestPermissionDelegate;

        enterInterviewDelegate = new EnterInterviewDelegate(requestPermissionDelegate);

        // Any exception from converting or sending the event is only logged, so it does not
        // propagate to whoever posted the event.
        onEventListener = event -> {
            try {
                Logger.d("MethodChannelHandler->nativeEventBus");
                methodChannel.invokeMethod("nativeEventBus", event.toFlutterObject());
            } catch (Exception e) {
                Logger.d("MethodChannelHandler->nativeEventBus error");
            }
        };

        // Expects a map with "ext" and a local path in "url". The MIME type comes from the
        // extension, for example "pdf" gives application/pdf. An unknown extension answers
        // NOT_SUPPORT_MIME_TYPE without launching anything. Any exception, such as no matching
        // viewer or a path outside the provider's roots, answers OPEN_ERROR.
        caller.put("openFileV2", (context, call, result) -> {
            try {
                Map map = (Map) call.arguments;
                String ext = JsonUtils.getString(map, "ext");
                String url = JsonUtils.getString(map, "url");
                final MimeTypeMap singleton = MimeTypeMap.getSingleton();
                Uri fileUri;
                final String mType = singleton.getMimeTypeFromExtension(ext);
                if (TextUtils.isEmpty(mType)) {
                    result.error("NOT_SUPPORT_MIME_TYPE", null, null);
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW);
                File file = new File(url);
                // Above API 23 the file is wrapped in a content URI from the FileProvider with a
                // fixed authority, plus URI grants for the viewer. On 23 and below a raw file URI
                // is used.
                if (Build.VERSION.SDK_INT > 23) {
                    fileUri = FileProvider.getUriForFile(context,
                            "com.t1559161567.jtd.fileprovider", file);
                    intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                } else {
                    fileUri = Uri.fromFile(file);
                }
                // NEW_TASK lets startActivity work when context is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addCategory("android.intent.category.DEFAULT");
                intent.setDataAndType(fileUri, mType);
                context.startActivity(intent);
                // Success means the viewer was launched, not that the file was read.
                result.success("");
            } catch (Exception e) {
                result.error("OPEN_ERROR", null, null);
            }
        });
        // The argument map becomes a verify request. Both outcomes go through delayReturnFlutter
        // and reach Flutter 500 ms later on the main thread. Only a failure while building or
        // starting the request answers at once.
        caller.put("startLiveFaceVerify", (context, call, methodResult) -> {
            try {
                Map map = (Map) call.arguments;
                LiveFaceVerifyRequest request = LiveFaceVerifyRequest.fromJson(map);
                LiveFace.getInstance().startLiveFaceVerify(context, request, new LiveFace.OnLiveFaceVerifyCallBack() {
                    @Override
                    public void onSuccess(LiveFaceVerifyResult result) {
                        delayReturnFlutter(() -> methodResult.success(result.toJson()));
                    }

                    @Override
                    public void onError(String error) {
                        delayReturnFlutter(() -> methodResult.error("-1", error, null));
                    }
                });
            } catch (Exception e) {
                methodResult.error("-1", "请求异常", null);
            }
        });
        // A code of 401 maps to logout type 2 and any other code maps to 1. A missing or
        // non-integer code throws during the cast and is reported as success(false), not as a
        // channel error.
        caller.put("logout", (context, call, result) -> {
            boolean isSuccess;
            try {
                Map argument = (Map<String, Object>) call.arguments;
                int code = (int) argument.get("code");
                String message = (String) argument.get("message");
                int logoutType;
                if (code == 401) {
                    logoutType = 2;
                } else {
                    logoutType = 1;
                }
                App.logout(message, logoutType);
                isSuccess = true;
            } catch (Exception e) {
                isSuccess = false;
            }
            result.success(isSuccess);
        });
        // Ignores its arguments and logs out with an empty message and type 2. Failures are
        // reported as false.
        caller.put("loginOut", (context, call, result) -> {
            boolean isSuccess;
            try {
                App.logout("", 2);
                isSuccess = true;
            } catch (Exception e) {
                isSuccess = false;
            }
            result.success(isSuccess);
        });
        // Answers whether the native router handled the "url" route. Any exception counts as not
        // handled, so Flutter falls back to its own routing.
        caller.put("notifyRoute", (context, call, result) -> {
            boolean isResponse = false;
            try {
                Map argument = (Map<String, Object>) call.arguments;
                String route = JsonUtils.getString(argument, "url");
                isResponse = NotifyRouterClient.getInstance()
                        .route(context, route);
            } catch (Exception e) {
                //ignore
            }
            //判断是否存在路由，如果有返回true，且执行路由，否则返回false 执行Flutter的路由
            result.success(isResponse);
        });
        // Answers false, without contacting the service, while an interview room is active or when
        // no user is logged in. Otherwise it first asks the video service to force-exit this
        // user's session (with argument 2). A non-zero callback type shows the message and answers
        // false. Type 0 builds a calling InterviewArgument from the map and the user, finishes any
        // running TRTCHolder session, starts a new one and answers true.
        caller.put("openInterviewByNotaryFileAssistant", (context, call, result) -> {
            if (InterviewVideos.isRoom()) {
                ToastUtil.showMsg("已有一个接谈在处理");
                result.success(false);
                return;
            }
            //发起当前订单的接谈
            UserBean user = App.getCurrentUser();
            if (user == null) {
                Logger.d("MethodChannelHandler openInterviewByNotaryFileAssistant->user == null");
                result.success(false);
                return;
            }
            Map argument = (Map) call.arguments;
            // The service callback may arrive on another thread; posting to mainHandler keeps the
            // toast, TRTCHolder calls and reply on the main thread.
            InterviewVideoService.getInstance().forceExit(user.id, 2, (type, message) -> mainHandler.post(() -> {
                if (type != 0) {
                    ToastUtil.showMsg(message);
                    result.success(false);
                } else {
                    //进入接谈
                    InterviewArgument interviewArgument = new InterviewArgument();
                    interviewArgument.setCall(true);
                    interviewArgument.setVideoOrderNo(JsonUtils.getString(argument, "videoOrderNo"));
                    interviewArgument.setUserId(user.id);
                    interviewArgument.setUserName(user.realName);
                    interviewArgument.setRecipientId(JsonUtils.getString(argument, "recipientId"));
                    interviewArgument.setRecipientName(JsonUtils.getString(argument, "recipientName"));
                    interviewArgument.setRecipientAvatar(JsonUtils.getString(argument, "recipientAvatar"));
                    TRTCHolder.finish();
                    TRTCHolder.start(context, interviewArgument);
                    result.success(true);
                }
            }));

        });
        // A "call" value of 1 marks this side as the caller; any other value gives false. User id
        // and name are filled only when someone is logged in. The delegate may ask for
        // permissions, whose results come back through onRequestPermissionsResult. Success answers
        // 1; failure answers error code "1" with an empty message.
        caller.put("enterInterview", (context, call, methodResult) -> {
            Map data = (Map) call.arguments;
            InterviewArgument argument = new InterviewArgument();
            argument.setVideoOrderNo(JsonUtils.getString(data, "videoOrderNo"));
            argument.setCall(JsonUtils.getInt(data, "call") == 1);
            UserBean user = App.getCurrentUser();
            if (user != null) {
                argument.setUserId(user.id);
                argument.setUserName(user.realName);
            }
            enterInterviewDelegate.startInterview(argument, new EnterInterviewDelegate.CallBack() {
                @Override
                public void onSuccess() {
                    methodResult.success(1);
                }

                @Override
                public void onError() {
                    methodResult.error("1", "", null);
                }
            });
        });

        // isBind 1 binds the shared interviewSocketListener to the current socket, and any other
        // value unbinds it. Nothing happens when there is no user or no socket. Because the
        // listener instance is shared, detach can unbind it as well.
        caller.put("bindInterviewSocket", (context, call, result) -> {
            UserBean user = App.getCurrentUser();
            if (user != null) {
                int isBind = JsonUtils.getInt((Map<String, Object>) call.arguments, "isBind");
                InterviewSocketManager.Socket socket = InterviewSocketManager.getInstance().getSocket();
                if (socket == null) {
                    return;
                }
                if (isBind == 1) {
                    socket.bind(interviewSocketListener);
                } else {
                    socket.unbind(interviewSocketListener);
                }
            }
        });
        // Copies the invitee id, name and "isInvite" flag from the map into a bean and hands it to
        // TRTCHolder.
        caller.put("notifyInterviewInviteChanged", (context, call, result) -> {
            Map data = (Map) call.arguments;
            IntervieweeBean bean = new IntervieweeBean();
            bean.setVideoUserId(JsonUtils.getString(data, "videoUserId"));
            bean.setVideoUserName(JsonUtils.getString(data, "videoUserName"));
            bean.setIsInvited(JsonUtils.getInt(data, "isInvite"));
            TRTCHolder.notifyInterviewInviteChanged(bean);
        });
        // Saves the reply and path, then launches the system recorder; the answer arrives later
        // through onActivityResult and handleRecordAudio. If launching throws, the error is sent
        // at once and the pending reply is cleared, so a later result with this request code is
        // ignored.
        caller.put("startRecordAudio", (context, call, result) -> {
            Map data = (Map) call.arguments;
            String savePath = JsonUtils.getString(data, "savePath");
            if (savePath.isEmpty()) {
                result.error("保存路径不能为空", null, null);
                return;
            }
            recordBridgeResult = result;
            saverecordAudioPath = savePath;
            try {
                Intent intent = new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
                requestActivityDelegate.startActivityForResult(intent, REQUEST_RECORD_AUDIO);
            } catch (Exception e) {
                result.error("启动失败", null, null);
                recordBridgeResult = null;
            }
        });
        // Sends the current activity's task to the background. Answers false when there is no
        // current activity.
        caller.put("backDesktop", (context, call, result) -> {
            if (App.getCurrentActivity() != null) {
                App.getCurrentActivity().moveTaskToBack(false);
                result.success(true);
            } else {
                result.success(false);
            }
        });
        // Needs a current activity and reuses or creates the storage delegate. The permission
        // request runs on the UI thread. When granted, it answers with the absolute path of the
        // external storage root; otherwise it passes on the delegate's code and message.
        caller.put("getExternalSdcardPath", (context, call, methodResult) -> {
            allFileAccessPermissionDelegate = getAllFileAccessPermissionDelegate();
            Activity activity = App.getCurrentActivity();
            if (allFileAccessPermissionDelegate == null || activity == null) {
                methodResult.error("1", "空对象，无法获取信息", "");
                return;
            }
            activity.runOnUiThread(() -> {
                //确保在主线程执行
                allFileAccessPermissionDelegate.requestPermission(new AllFileAccessPermissionDelegate.OnPermissionCallback() {
                    @Override
                    public void onSuccess() {
                        methodResult.success(Environment.getExternalStorageDirectory().getAbsolutePath());
                    }

                    @Override
                    public void onFail(String code, String error) {
                        methodResult.error(code, error, null);
                    }
                });
            });
        });
        // Answers true when the delegate's permissions are not all granted or PermissionUtils
        // reports that all-files access should be requested again. It answers false only when the
        // permissions are granted and no new request is needed.
        caller.put("shouldRequestAllFileAccessPermission", (context, call, methodResult) -> {
            final boolean peimissionsAllow = PermissionUtils.isPermissionsGranted(context, AllFileAccessPermissionDelegate.permissions);
            //如果权限没有赋予，或者是要重新获取权限，提示用户授权
            methodResult.success(
                    !peimissionsAllow
                            || PermissionUtils.shouldRequestAllFileAccessPermission()
            );
        });
        // A null or empty path answers false without sharing. From API 24 the URI comes from the
        // FileProvider authority packageName + ".fileprovider"; below that a file URI is used. The
        // MIME type is derived from the path. The reply is true once the chooser has been started.
        caller.put("shareFile", (context, call, methodResult) -> {
            String shareFilePath = call.argument("shareFilePath");
            if (shareFilePath == null || shareFilePath.length() == 0) {
                Logger.e("shareFile path is empty ", shareFilePath);
                methodResult.success(false);
                return;
            }
            File shareFile = new File(shareFilePath);

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            Uri shareUri = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                shareUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", shareFile);
                shareIntent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } else {
                shareUri = Uri.fromFile(shareFile);
            }
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shareIntent.addCategory("android.intent.category.DEFAULT");
            shareIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
            shareIntent.setDataAndType(shareUri, AppUtils.getMimeType(shareFilePath));
            context.startActivity(Intent.createChooser(shareIntent, "分享文件"));
            methodResult.success(true);
        });
    }

    /**
     * Returns false for names with no registered handler so the caller can fall back. True means
     * the handler took the call and owns the reply.
     */
    boolean onMethodCall(Context context, MethodCall methodCall, MethodChannel.Result result) {
        OnMethodCallInvoke invoke = caller.get(methodCall.method);
        if (invoke != null) {
            invoke.onMethodCall(context, methodCall, result);
            return true;
        }
        return false;
    }

    /**
     * The storage delegate takes its own codes; of the rest only the recorder's is acted on, and
     * every result is logged.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (allFileAccessPermissionDelegate != null
                && allFileAccessPermissionDelegate.onActivityResult(requestCode, resultCode, data)) {
            return;
        }
        // resultCode is not checked here; handleRecordAudio decides from the returned intent
        // alone.
        if (requestCode == REQUEST_RECORD_AUDIO) {
            handleRecordAudio(data);
        }
        Logger.d(data);
    }

    /**
     * The storage delegate sees results first. Every result it does not consume goes to
     * enterInterviewDelegate, which shares requestPermissionDelegate with it.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (allFileAccessPermissionDelegate != null
                && allFileAccessPermissionDelegate.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
            return;
        }
        enterInterviewDelegate.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Forwarding to Flutter starts here; call detach to stop it.
     */
    public void attach() {
        GlobalFlutterEventBus.getInstance().registerListener(onEventListener);
    }


    /**
     * Also unbinds the socket listener in case Flutter bound it through bindInterviewSocket.
     */
    public void detach() {
        GlobalFlutterEventBus.getInstance().unregisterListener(onEventListener);
        InterviewSocketManager.Socket socket = InterviewSocketManager.getInstance().getSocket();
        if (socket != null) {
            socket.unbind(interviewSocketListener);
        }
    }


    /**
     * Posts the runnable on the main looper after a fixed 500 ms delay.
     */
    void delayReturnFlutter(Runnable runnable) {
        mainHandler.postDelayed(runnable, 500L);
    }

    /**
     * Takes and clears the pending reply first, so each recording request is answered at most
     * once; with none pending the result is ignored. A missing intent or URI, or a null context,
     * answers with an error. Otherwise it copies the recorded content URI into saverecordAudioPath
     * on the IO scheduler, creating missing parent directories. It answers on the main thread with
     * the path, or with the exception message (empty if null) as the error code.
     */
    private void handleRecordAudio(Intent data) {
        MethodChannel.Result result = recordBridgeResult;
        recordBridgeResult = null;
        if (result == null) {

            return;
        }
        if (data == null) {
            result.error("无值", null, null);
            return;
        }
        Uri uri = data.getData();
        if (uri == null) {
            result.error("无值", null, null);
            return;
        }
        final Context context = requestPermissionDelegate.getContext();
        if (context == null) {
            result.error("无法转化", null, null);
            return;
        }
        Single.fromCallable(() -> {
            //创建文件，保存录音
            File saveFile = new File(saverecordAudioPath);
            File parent = saveFile.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            ContentResolver resolver = context.getContentResolver();
            BufferedSink bufferedSink = okio.Okio.buffer(Okio.sink(saveFile));
            // writeAll reads the content stream to its end into the file; any IO failure here
            // reaches onError.
            bufferedSink.writeAll(Okio.source(resolver.openInputStream(uri)));
            bufferedSink.flush();
            return saverecordAudioPath;
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(String filePath) {
                        result.success(filePath);
                    }

                    @Override
                    public void onError(Throwable e) {
                        String message = e.getMessage();
                        if (message == null) {
                            message = "";
                        }
                        result.error(message, null, null);
                    }
                });
    }

    /**
     * Returns null when there is no current activity, even if a delegate is cached. Otherwise it
     * reuses the cached delegate, or creates one bound to the activity current at that moment.
     */
    private AllFileAccessPermissionDelegate getAllFileAccessPermissionDelegate() {
        Activity activity = App.getCurrentActivity();
        if (activity == null) {
            return null;
        }
        if (allFileAccessPermissionDelegate != null) {
            return allFileAccessPermissionDelegate;
        }
        return allFileAccessPermissionDelegate = new AllFileAccessPermissionDelegate(activity, requestPermissionDelegate, requestActivityDelegate);
    }

    /**
     * Each connect or incoming message becomes a TYPE_INTERVIEW_QUEUE_UPDATE event on the bus,
     * which the attached listener forwards to Flutter as "nativeEventBus". The message content is
     * not forwarded, and error callbacks do nothing.
     */
    private final WebSocket.Listener interviewSocketListener = new WebSocket.Listener() {

        @Override
        public void onConnected() {
            GlobalFlutterEventBus.getInstance().sendEvent(GlobalFlutterEventBus.TYPE_INTERVIEW_QUEUE_UPDATE);
        }

        @Override
        public void onConnectError(int type, String message) {

        }

        @Override
        public void onMessage(String action, Object message) {
            GlobalFlutterEventBus.getInstance().sendEvent(GlobalFlutterEventBus.TYPE_INTERVIEW_QUEUE_UPDATE);
        }

        @Override
        public void onReceiveError(int type, String message) {
        }
    };

}

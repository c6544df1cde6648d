/*
 * Bridges Flutter method calls to a native camera and OCR rectangle view. Commands arrive on a
 * fixed channel; initCamera first asks for permissions, then builds a Flutter surface texture, a
 * second channel named after that texture's id, a CameraView and a CustomOcrRectView3, and replies
 * with the id. Most later commands pass the checkNotCamera guard and then forward to the rect
 * view. Recognition results, errors and gallery picks go back to Dart on the per-texture channel,
 * posted to the main looper. stopListening detaches this handler from both channels but leaves the
 * camera as it is.
 */
package com.zenvatro.ocr_plugin.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;

import com.zenvatro.util.FilePathUtils;
import com.zenvatro.util.OcrLogger;
import com.zenvatro.util.OcrRectManager;
import com.zenvatro.util.OcrUtil;
import com.zenvatro.util.PermissionUtil;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;
import io.flutter.view.TextureRegistry;

import java.util.HashMap;
import java.util.Map;

public class OcrCamera2HandlerImpl implements MethodChannel.MethodCallHandler {
    /**
     * Null until instantiateCamera runs and replaced on each successful init; checkNotCamera reads
     * it to decide whether a command can proceed.
     */
    private CustomOcrRectView3 ocrRectView;

    private final Activity activity;
    /**
     * Per-texture channel, null before the first init; callback and errorCallback silently drop
     * events while it is null.
     */
    private MethodChannel methodChannel;
    private final MethodChannel startMethodChannel;
    private final BinaryMessenger messenger;
    private final TextureRegistry textureRegistry;
    private final PermissionUtil.PermissionsRegistry permissionsRegistry;
    private final Lifecycle lifecycle;
    private final PermissionUtil.ActivityForResultRegistry activityForResultRegistry;
    /**
     * One map reused for every error event; it is cleared and refilled inside the main-thread
     * post, so each send carries only the latest code and message.
     */
    private final HashMap<String, String> errorInfo = new HashMap<>();

    /**
     * Posting through this handler makes invokeMethod run on the main looper, whatever thread
     * calls callback or errorCallback.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Request code for the gallery picker, matched in onActivityForResult to recognise its result.
     */
    private static final int REQUEST_TAKE = 1001;

    public OcrCamera2HandlerImpl(Activity activity, BinaryMessenger messenger, TextureRegistry textureRegistry,
                                 Lifecycle lifecycle, PermissionUtil.PermissionsRegistry permissionsRegistry,
                                 PermissionUtil.ActivityForResultRegistry activityForResultRegistry) {
        this.activity = activity;
        this.messenger = messenger;
        this.textureRegistry = textureRegistry;
        this.lifecycle = lifecycle;
        this.permissionsRegistry = permissionsRegistry;
        this.activityForResultRegistry = activityForResultRegistry;
        // Registered in the constructor so initCamera can be called before any texture or
        // per-texture channel exists.
        startMethodChannel = new MethodChannel(messenger, "com.zenvatro.util/ocr_view_msg");
        startMethodChannel.setMethodCallHandler(this);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        switch (call.method) {
            case "initCamera":
                initCamera(call, result);
                break;
            case "startScan":
                startScan(call, result);
                break;
            case "updateParams":
                updateParams(call, result);
                break;
            case "setDimensions":
                setDimensions(call, result);
                break;
            case "switchCamera":
                switchCamera(result);
                break;
            case "pauseCamera":
                pauseCamera(result);
                break;
            case "resumeCamera":
                resumeCamera(result);
                break;
            case "stopCamera":
                stopCamera(result);
                break;
            case "toggleFlash":
                toggleFlash(result);
                break;
            case "takePhotoCamera":
                takePhotoCamera(call, result);
                break;
            case "takePhotoLibrary":
                takePhotoLibrary(result);
                break;
            case "stopScan":
                stopScan(result);
                break;
            // The texture capability is reported as true unconditionally; only OCR support is
            // actually probed.
            case "canUse":
                HashMap<String, Boolean> map = new HashMap<>();
                map.put("texture", true);
                map.put("ocr", OcrRectManager.supportOcr(activity));
                result.success(map);
                break;
            default:
                OcrLogger.d("ocrRectView", "flutter to android,notImplemented method " + call.method);
                result.notImplemented();
                break;
        }
    }

    private void initCamera(MethodCall call, MethodChannel.Result result) {
        // The previous view is closed before permissions are requested, but the field is only
        // reassigned once permissions are granted, so after a denial it still refers to the closed
        // view.
        if (ocrRectView != null) {
            ocrRectView.close();
        }
        // Request all permissions
        PermissionUtil.requestPermissions(activity, permissionsRegistry,
                (errorCode, errorDescription) -> {
                    // A non-null error code means the permission request failed; the description
                    // is sent as both message and details.
                    if (errorCode != null) {
                        result.error(errorCode, errorDescription, errorDescription);
                    } else {
                        instantiateCamera(call, result);
                    }
                });
    }


    private void instantiateCamera(MethodCall call, MethodChannel.Result result) {
        // A missing flag counts as false when passed to CameraView.
        Boolean cameraFont = call.argument("cameraFont");
        TextureRegistry.SurfaceTextureEntry flutterSurfaceTexture = textureRegistry.createSurfaceTexture();
        // The name carries the texture id, e.g. id 3 gives "com.zenvatro.util/ocr_view_3", and the
        // same handler serves it.
        methodChannel = new MethodChannel(messenger, "com.zenvatro.util/ocr_view_" + flutterSurfaceTexture.id());
        methodChannel.setMethodCallHandler(this);
        CameraView cameraView = new CameraView(activity, flutterSurfaceTexture, cameraFont != null && cameraFont, this::errorCallback);
        ocrRectView = new CustomOcrRectView3(activity, cameraView, this::callback, this::errorCallback);
        // The full init argument map becomes the view's initial params, which are applied before
        // openCamera.
        HashMap<String, Object> params = (HashMap<String, Object>) call.arguments;
        ocrRectView.setParams(params);
        cameraView.openCamera();
        Map<String, Object> reply = new HashMap<>();
        // Returning the texture id lets the caller derive the per-texture channel name.
        reply.put("cameraId", flutterSurfaceTexture.id());
        result.success(reply);
    }

    private void callback(Map<String, Object> data) {
        if (methodChannel == null) {
            return;
        }
        // The event's "methodName" entry picks the Dart method; without one the map is sent as
        // "onOcrRecognize", with the methodName entry itself included in the arguments.
        String methodName = (String) data.get("methodName");
        mainHandler.post(() -> methodChannel.invokeMethod(methodName != null ? methodName : "onOcrRecognize", data));

    }

    private void errorCallback(String code, String msg) {
        if (methodChannel == null) {
            return;
        }
        mainHandler.post(() -> {
            errorInfo.clear();
            errorInfo.put("code", code);
            errorInfo.put("message", msg);
            methodChannel.invokeMethod("onOcrRectError", errorInfo);
        });
    }


    private void stopScan(MethodChannel.Result result) {
        if (checkNotCamera(result)) return;
        ocrRectView.stopDecoding();
        result.success(true);
    }

    private void startScan(MethodCall call, MethodChannel.Result result) {
        if (checkNotCamera(result)) return;
        HashMap<String, Object> data = (HashMap<String, Object>) call.arguments;
        // The argument class name is logged alongside the data.
        OcrLogger.d("startScan data", data.toString(), call.arguments.getClass().getSimpleName());
        ocrRectView.setParams(data);
        ocrRectView.startDecoding();
        result.success(true);
    }


    private void toggleFlash(MethodChannel.Result result) {
        if (checkNotCamera(result)) return;
        // The reply is whatever toggleFlashLight returns, not a fixed true.
        result.success(ocrRectView.toggleFlashLight());
    }


    private void pauseCamera(MethodChannel.Result result) {
        if (checkNotCamera(result)) return;
        ocrRectView.pause();
        result.success(true);
    }


    private void resumeCamera(MethodChannel.Result result) {
        if (checkNotCamera(result)) return;
        ocrRectView.resume();
        result.success(true);
    }


    private void stopCamera(MethodChannel.Result result) {
        if (checkNotCamera(result)) return;
        ocrRectView.dispose();
        result.success(true);
    }


    private void setDimensions(MethodCall call, MethodChannel.Result result) {
        if (checkNotCamera(result) || activity == null) return;
        Double areaLeft = call.argument("areaLeft");
        Double areaTop = call.argument("areaTop");
        Double areaWidth = call.argument("areaWidth");
        Double areaHeight = call.argument("areaHeight");
        Double areaViewWidth = call.argument("width");
        Double areaViewHeight = call.argument("height");
        // Dart doubles are truncated before dp-to-px conversion, e.g. 12.7 becomes 12; missing
        // values become 0.
        int left = areaLeft == null ? 0 : OcrUtil.dip2px(activity, areaLeft.intValue());
        int top = areaTop == null ? 0 : OcrUtil.dip2px(activity, areaTop.intValue());
        int width = areaWidth == null ? 0 : OcrUtil.dip2px(activity, areaWidth.intValue());
        int height = areaHeight == null ? 0 : OcrUtil.dip2px(activity, areaHeight.intValue());
        int viewWidth = areaViewWidth == null ? 0 : OcrUtil.dip2px(activity, areaViewWidth.intValue());
        int viewHeight = areaViewHeight == null ? 0 : OcrUtil.dip2px(activity, areaViewHeight.intValue());
        // A zero or missing area size falls back to the view size: with areaLeft 10, no areaWidth
        // and width 300, the rect spans from px(10) to px(10) + px(300).
        Rect recognizeRect = new Rect(left, top,
                left + (width > 0 ? width : viewWidth),
                top + (height > 0 ? height : viewHeight)
        );
        if (ocrRectView != null) {
            ocrRectView.setRecognizeRect(recognizeRect);
            // The view size is also pushed as params, but only when both dimensions are positive.
            if (viewWidth > 0 && viewHeight > 0) {
                HashMap<String, Object> data = new HashMap<>();
                data.put("viewWidth", OcrUtil.dip2px(activity, areaViewWidth.intValue()));
                data.put("viewHeight", OcrUtil.dip2px(activity, areaViewHeight.intValue()));
                ocrRectView.setParams(data);
            }
        }
        // Always true at this point, because checkNotCamera already rejected a null view.
        result.success(ocrRectView != null);
    }

    private void takePhotoLibrary(MethodChannel.Result result) {
        if (activity == null) {
            result.error("activity", "activity is null", null);
            return;
        }
        // Registering the listener routes the picker's result to onActivityForResult.
        activityForResultRegistry.addListener(activityResultListener);
        // 打开系统相册
        Intent intent = new Intent(Intent.ACTION_PICK).setType("image/*");
        // Success is replied at once; the chosen image path reaches Dart later through callback.
        activity.startActivityForResult(intent, REQUEST_TAKE);
        result.success(true);
    }

    private void takePhotoCamera(MethodCall call, MethodChannel.Result result) {
        if (checkNotCamera(result)) return;
        Boolean isWithRect = call.argument("isWithRect");
        // A null flag falls through to a plain takePicture.
        if (isWithRect != null && isWithRect) {
            ocrRectView.takePhotoCameraWithRect();
        } else {
            ocrRectView.takePicture();
        }
        result.success(true);
    }

    private void switchCamera(MethodChannel.Result result) {
        if (checkNotCamera(result)) return;
        ocrRectView.switchCamera();
        result.success(true);
    }

    private void updateParams(MethodCall call, MethodChannel.Result result) {
        if (checkNotCamera(result)) return;
        HashMap<String, Object> data = (HashMap<String, Object>) call.arguments;
        OcrLogger.d("update data", data.toString(), call.arguments.getClass().getSimpleName());
        ocrRectView.setParams(data);
        result.success(true);
    }


    /**
     * Only the handlers are detached; the rect view and camera are not disposed here.
     */
    public void stopListening() {
        if (startMethodChannel != null) {
            startMethodChannel.setMethodCallHandler(null);
        }
        if (methodChannel != null) {
            methodChannel.setMethodCallHandler(null);
        }
    }

    private boolean checkNotCamera(MethodChannel.Result result) {
        // A view that exists but reports no camera view is rejected the same way, with error code
        // "camera".
        if (ocrRectView == null || !ocrRectView.hasCameraView()) {
            result.error("camera", "相机未初始化", null);
            return true;
        }
        return false;
    }

    /**
     * Kept in a field so every registration uses the same listener instance.
     */
    private final PluginRegistry.ActivityResultListener activityResultListener = this::onActivityForResult;


    private boolean onActivityForResult(int requestCode, int resultCode, Intent data) {
        // Returning false leaves canceled results and other request codes to other listeners.
        if (activity == null || resultCode != Activity.RESULT_OK || requestCode != REQUEST_TAKE) {
            return false;
        }
        Uri file = data == null ? null : data.getData();
        if (file != null) {
            String realPath = FilePathUtils.getImagePath(activity, file);
            // Falls back to the URI's own path when FilePathUtils yields null or an empty string.
            String imgPath = (realPath == null || realPath.length() == 0) ? file.getPath() : realPath;
            HashMap<String, Object> params = new HashMap<>();
            params.put("imgPath", imgPath);
            // The map has no methodName, so it arrives in Dart as "onOcrRecognize"; it is dropped
            // if no per-texture channel exists yet.
            callback(params);
        }
        // The result counts as handled even when no URI came back.
        return true;
    }
}

/*
 * One OCR platform view per Flutter view id, each talking to Dart over its own method channel. It
 * lazily builds a CustomOcrRectView2 in getView and forwards scan, camera, flash, rectangle and
 * photo calls to it, sending results back on the same channel as onOcrRecognize, onOcrRectError
 * and onPermissionSet events. The current activity and the v2 binding or v1 registrar come from
 * Shared, through which the view registers itself for permission and activity results. App-wide
 * lifecycle callbacks pause and resume the camera with the activity unless Dart paused it
 * explicitly, and dispose undoes the channel handler, listeners and callbacks.
 */
package com.zenvatro.ocr_plugin;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.zenvatro.ocr_plugin.camera.CustomOcrRectView2;
import com.zenvatro.util.FilePathUtils;
import com.zenvatro.util.OcrLogger;
import com.zenvatro.util.OcrUtil;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;
import io.flutter.plugin.platform.PlatformView;

import java.util.HashMap;
import java.util.Map;

public class OcrRectView implements PlatformView, MethodChannel.MethodCallHandler, PluginRegistry.RequestPermissionsResultListener,
									 PluginRegistry.ActivityResultListener {

	private final MethodChannel channel;
	private final MyLifecycleCallbacks mMyLifecycleCallbacks;
	/**
	 * Last parameter map from the factory or from updateParams; reapplied to the view every time
	 * getView runs.
	 */
	private HashMap<String, Object> params;

	/**
	 * Set by the permission flow so hasCameraPermission can skip the system check afterwards.
	 */
	private boolean permissionGranted;
	private boolean isTorchOn;

	/**
	 * Request code that ties a gallery pick to onActivityResult.
	 */
	private static final int REQUEST_TAKE = 1001;
	private CustomOcrRectView2 ocrRectView;

	public OcrRectView(BinaryMessenger messenger, int setUniqueViewID,
				HashMap<String, Object> params) {
		// Example: view id 3 gives the channel "com.zenvatro.util/ocr_view_3".
		String channelName = "com.zenvatro.util/ocr_view" + "_" + setUniqueViewID;
		channel = new MethodChannel(messenger, channelName);
		// The handler is live before any view exists, so calls arriving before getView answer with
		// the "No OcrRectView view found" error.
		channel.setMethodCallHandler(this);
		this.params = params;
		this.mMyLifecycleCallbacks =
				new MyLifecycleCallbacks();
		init();
	}

	@Override
	public View getView() {
		// Creates the view on first call and reapplies params on every call.
		return initView();
	}

	@Override
	public void dispose() {
		if (ocrRectView != null) {
			// Camera closed before the reference is dropped, then every registration made in init
			// is undone.
			ocrRectView.close();

		}
		ocrRectView = null;
		channel.setMethodCallHandler(null);
		if (Shared.binding != null) {
			Shared.binding.removeRequestPermissionsResultListener(this);
			Shared.binding.removeActivityResultListener(this);
		}
		if (getActivity() != null) {
			// Unregistering goes through the application of whichever activity Shared holds now.
			getActivity().getApplication().unregisterActivityLifecycleCallbacks(mMyLifecycleCallbacks);
		}
	}

	private Activity getActivity() {
		return Shared.currentActivity  != null ?Shared.currentActivity.get() : null;
	}

	@Override
	public void onMethodCall(MethodCall call, MethodChannel.Result result) {
		// Each handler replies on result itself; unknown names are logged and answered with
		// notImplemented.
		switch (call.method) {
			case "startScan":
				startScan(call, result);
				break;
			case "stopScan":
				stopScan(result);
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
			case "setDimensions":
				setDimensions(call, result);
				break;
			case "takePhotoLibrary":
				takePhotoLibrary(result);
				break;
			case "takePhotoCamera":
				takePhotoCamera(call, result);
				break;
			case "updateParams":
				updateParams(call, result);
				break;
			case "switchCamera":
				switchCamera(result);
				break;
			default:
				OcrLogger.d("ocrRectView", "flutter to android,notImplemented method " + call.method);
				result.notImplemented();
		}
	}

	private void updateParams(MethodCall call, MethodChannel.Result result) {
		if (ocrRectView == null) {
			ocrViewNotSet(result);
			return;
		}
		HashMap<String, Object> paramsTemp = null;
		if (call.arguments instanceof Map) {
			paramsTemp = (HashMap<String, Object>) call.arguments;
		}
		// If the arguments are not a Map, params becomes null and the view keeps its previous
		// parameters, yet Dart still gets true.
		this.params =  paramsTemp;
		if (this.params != null) {
			ocrRectView.setParams(this.params);
		}
		result.success(true);
	}

	/**
	 * Set only by the Dart pauseCamera and resumeCamera calls; makes both idempotent and stops the
	 * lifecycle callbacks from pausing or resuming while Dart holds the camera paused.
	 */
	private boolean isPaused = false;

	@Override
	public boolean onRequestPermissionsResult(int requestCode,
											  String[] permissions,
											  int[] grantResults) {
		// Other request codes return false so other listeners can take them; only grantResults[0]
		// is read because only CAMERA is requested.
		if (requestCode == Shared.CAMERA_REQUEST_ID) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				this.permissionGranted = true;
				channel.invokeMethod("onPermissionSet", true);
				return true;
			}
			this.permissionGranted = false;
			channel.invokeMethod("onPermissionSet", false);
		}
		return false;
	}

	private void checkCameraOpen() {
		if (ocrRectView == null) {
			return;
		}
		ocrRectView.checkCameraOpen();
	}

	private CustomOcrRectView2 initView() {
		if (ocrRectView == null) {
			// Built with whatever activity Shared currently holds.
			ocrRectView = new CustomOcrRectView2(getActivity());
		}
		ocrRectView.setParams(params);

		return ocrRectView;
	}

	/**
	 * start OCR scan
	 * @param call
	 * @param result
	 */
	private void startScan(MethodCall call, MethodChannel.Result result) {
		if (ocrRectView == null) {
			ocrViewNotSet(result);
			return;
		}
		// The Dart reply comes from checkAndRequestPermission; decoding is set up whether
		// permission was already granted or only just requested.
		this.checkAndRequestPermission(result);

		// One map per startScan, reused by every error callback, which overwrites code and message
		// each time.
		final HashMap<String, Object> errMap = new HashMap<String, Object>();
		ocrRectView.setOcrImgFilePath(call.argument("ocrImgPath"), call.argument("ocrHeadPath"));
		ocrRectView.setOcrRectCallback(ocrRecognize -> channel.invokeMethod("onOcrRecognize", ocrRecognize));
		ocrRectView.setOcrRectErrorCallback((errCode, errMsg) -> {
			errMap.put("code", errCode);
			errMap.put("message", errMsg);
			channel.invokeMethod("onOcrRectError", errMap);
		});
		ocrRectView.startDecoding();
	}

	/**
	 * Stop OCR scan
	 * @param result
	 */
	private void stopScan(MethodChannel.Result result) {
		if (ocrRectView == null) {
			ocrViewNotSet(result);
			return;
		}

		ocrRectView.stopDecoding();
		result.success(true);
	}

	private void pauseCamera(MethodChannel.Result result) {
		if (ocrRectView == null) {
			ocrViewNotSet(result);
			return;
		}

		// A repeat pause while already paused only replies true.
		if (!isPaused) {
			isPaused = true;
			ocrRectView.pause();
		}
		result.success(true);
	}

	private void resumeCamera(MethodChannel.Result result) {
		if (ocrRectView == null) {
			ocrViewNotSet(result);
			return;
		}

		if (isPaused) {
			isPaused = false;
			ocrRectView.resume();
		}
		result.success(true);
	}

	private void stopCamera(MethodChannel.Result result) {
		if (ocrRectView == null) {
			return;
		}
		ocrRectView.close();
		result.success(true);
	}
	private void toggleFlash(MethodChannel.Result result) {
		if (ocrRectView == null) {
			ocrViewNotSet(result);
			return;
		}
		if (hasFlash()) {
			// isTorchOn flips only when setTorchFlash reports success, so the reply is the actual
			// torch state; without an activity hasFlash is false and the 404 error is sent.
			if (ocrRectView.setTorchFlash(!isTorchOn)) {
				isTorchOn = !isTorchOn;
			}
			result.success(isTorchOn);
		} else {
			result.error("404", "This device doesn't support flash", null);
		}
	}

	private void setDimensions(MethodCall call, MethodChannel.Result result) {
		Double areaLeft = call.argument("areaLeft");
		Double areaTop = call.argument("areaTop");
		Double areaWidth = call.argument("areaWidth");
		Double areaHeight = call.argument("areaHeight");
		OcrLogger.d("ocrRectView",
				"flutter to android,setDimensions " + "left " + areaLeft + " top "+ areaTop + " "
						+ "width " + areaWidth + " height " + areaHeight +
						" hasView " + (ocrRectView != null));
		// All four values must be present and width and height positive, otherwise Dart gets
		// false. Fractions are truncated by intValue before conversion: areaLeft 10.7 becomes 10.
		if (areaLeft != null && areaTop != null && areaWidth != null && areaHeight != null &&
				!(areaWidth <= 0 || areaHeight <= 0)) {
			// getView goes through initView, so this creates the view if it does not exist yet and
			// reapplies params.
			Context context = getView().getContext();

			int left = OcrUtil.dip2px(context, areaLeft.intValue());
			int top = OcrUtil.dip2px(context, areaTop.intValue());
			int right = OcrUtil.dip2px(context, areaWidth.intValue());
			int bottom = OcrUtil.dip2px(context, areaHeight.intValue());

			// Width and height are added to left and top to form the right and bottom edges:
			// converted values left 30, top 60, width 300, height 150 give Rect(30, 60, 330, 210).
			Rect rectF = new Rect(left, top, left + right, top + bottom);
			if (ocrRectView != null) {
				ocrRectView.setRecognizeRect(rectF);
			}

			result.success(ocrRectView != null);
		} else {
			result.success(false);
		}
	}

	private void  takePhotoLibrary(MethodChannel.Result result) {
		if (ocrRectView == null) {
			ocrViewNotSet(result);
			return;
		}
		if (getActivity() == null) {
			result.error("405", "No activity found for pick photo", null);
			return;
		}
		Intent intent = new Intent(Intent.ACTION_PICK).setType("image/*");
		getActivity().startActivityForResult(intent, REQUEST_TAKE);
		// True only means the picker was started; the chosen image arrives later through
		// onActivityResult.
		result.success(true);

	}

	private void takePhotoCamera(MethodCall call, MethodChannel.Result result) {
		if (ocrRectView == null) {
			ocrViewNotSet(result);
			return;
		}
		Boolean isWithRect = call.argument("isWithRect");
		// A missing or false isWithRect takes the plain capture.
		if (isWithRect == null || !isWithRect) {
			ocrRectView.takePhotoCamera();
		} else {
			ocrRectView.takePhotoCameraWithRect();
		}
		result.success(true);

	}

	private void switchCamera(MethodChannel.Result result) {
		if (ocrRectView == null) {
			ocrViewNotSet(result);
			return;
		}
		ocrRectView.switchCamera();
		result.success(true);
	}

	private boolean hasFlash() {
		return hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
	}

	private boolean hasSystemFeature(String name) {
		return getActivity() != null && getActivity().getPackageManager().hasSystemFeature(name);
	}

	private void ocrViewNotSet(MethodChannel.Result result) {
		result.error("404", "No OcrRectView view found", null);
	}

	private boolean hasCameraPermission() {
		// Granted if an earlier check or result said so, if the platform is below M (no runtime
		// permissions), or if the activity reports CAMERA granted now.
		return permissionGranted || Build.VERSION.SDK_INT < Build.VERSION_CODES.M
				|| getActivity() != null && getActivity().checkSelfPermission(Manifest.permission.CAMERA)
				== PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * request camera permission
	 * @param result
	 */
	private void checkAndRequestPermission(MethodChannel.Result result) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (getActivity() == null) {
				if (result != null) {
					result.error("1", "no activity for check permission", null);
				}
				return;
			}
			if(getActivity().checkSelfPermission(Manifest.permission.CAMERA)
					== PackageManager.PERMISSION_GRANTED) {
				this.permissionGranted = true;
				channel.invokeMethod("onPermissionSet", true);
			} else {
				getActivity().requestPermissions(new String[] {Manifest.permission.CAMERA},
						Shared.CAMERA_REQUEST_ID);
			}
			if (result != null) {
				result.success(true);
			}
		} else {
			if (result != null) {
				result.error("1", "cameraPermission Platform Version to low for camera permission check", null);
			}
		}

	}

	private void init() {
		// The v2 binding and the v1 registrar are both checked, so listeners register with
		// whichever Shared holds.
		if (Shared.binding != null) {
			Shared.binding.addRequestPermissionsResultListener(this);
			Shared.binding.addActivityResultListener(this);
		}

		if (Shared.registrar != null) {
			Shared.registrar.addRequestPermissionsResultListener(this);
			Shared.registrar.addActivityResultListener(this);
		}
		// Without an activity at construction no lifecycle callbacks are registered, so the camera
		// is not paused or resumed automatically.
		if (getActivity() == null) {
			return;
		}
		getActivity().getApplication().
				registerActivityLifecycleCallbacks(mMyLifecycleCallbacks);
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful gallery picks with REQUEST_TAKE are consumed; true is returned even when
		// no URI came back.
		if (Activity.RESULT_OK == resultCode && requestCode == REQUEST_TAKE) {
			Uri uri = data == null ? null : data.getData(); //照片路径

			if (uri != null) {
				String realPath = FilePathUtils.getImagePath(getActivity(), uri);
				// Falls back to the URI's own path when FilePathUtils yields null or an empty
				// string.
				if (realPath == null || realPath.length() == 0) {
					realPath = uri.getPath();
				}
				HashMap<String, Object> param = new HashMap<>();
				// The picked image reaches Dart on the same onOcrRecognize event as scan results,
				// as a map with the single key "imgPath".
				param.put("imgPath", realPath);
				callbackInfo(param);
			}
			return true;
		}
		return false;
	}

	private void callbackInfo(Object ocrRecog) {
		this.channel.invokeMethod("onOcrRecognize", ocrRecog);
	}

	/**
	 * Non-static, so it reads the outer view, isPaused and permission state directly.
	 */
	private class MyLifecycleCallbacks
			implements android.app.Application.ActivityLifecycleCallbacks {

		@Override
		public void onActivityPaused(Activity activity) {
			// No auto-pause without a view, while Dart has paused the camera, or without camera
			// permission.
			if (ocrRectView == null || isPaused || !hasCameraPermission()) {
				return;
			}
			ocrRectView.pause();
		}

		@Override
		public void onActivityCreated(Activity activity,
									  Bundle savedInstanceState) {}

		@Override
		public void onActivityDestroyed(Activity activity) {}

		@Override
		public void onActivitySaveInstanceState(Activity activity,
												Bundle outState) {}

		@Override
		public void onActivityStarted(Activity activity) {}

		@Override
		public void onActivityStopped(Activity activity) {}

		@Override
		public void onActivityResumed(Activity activity) {
			// Mirrors onActivityPaused, so a camera Dart paused stays paused when the activity
			// resumes.
			if (ocrRectView == null || isPaused || !hasCameraPermission()) {
				return;
			}
			ocrRectView.resume();
		}
	}
}

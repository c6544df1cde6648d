/*
 * Process-wide static state: OcrPlugin writes the activity, binding, registrar and lifecycle flag;
 * OcrRectView instances read them.
 */
package com.zenvatro.ocr_plugin;

import android.app.Activity;

import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.PluginRegistry;

import java.lang.ref.WeakReference;

public class Shared {
	public static WeakReference<Activity> currentActivity = null;
	public static ActivityPluginBinding binding = null;
	public static PluginRegistry.Registrar registrar = null;
	/**
	 * Request code matched in OcrRectView.onRequestPermissionsResult.
	 */
	public static int CAMERA_REQUEST_ID = 9796;
	public static boolean isRegisterLifecycle = false;

}

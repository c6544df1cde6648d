/*
 * Connects the OCR camera feature to Flutter under both the v1 registrar and the v2 embedding. On
 * engine attach it records any available activity in Shared and registers the platform view
 * factory that builds OcrRectView instances. On activity attach it stores the binding in Shared,
 * installs app-wide activity lifecycle callbacks once, and builds an OcrCamera2HandlerImpl from
 * the messenger, texture registry, lifecycle and listener registries. The lifecycle callbacks keep
 * Shared.currentActivity pointing at the latest activity, which OcrRectView reads. Detaching from
 * the activity clears the binding, unregisters the callbacks and stops the handler.
 */
package com.zenvatro.ocr_plugin;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.Lifecycle;

import com.zenvatro.ocr_plugin.camera.OcrCamera2HandlerImpl;
import com.zenvatro.util.OcrLogger;
import com.zenvatro.util.PermissionUtil;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.embedding.engine.plugins.lifecycle.HiddenLifecycleReference;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.PluginRegistry;
import io.flutter.plugin.platform.PlatformViewRegistry;
import io.flutter.view.TextureRegistry;

import java.lang.ref.WeakReference;

public class OcrPlugin  implements FlutterPlugin, ActivityAware {
	private OcrCamera2HandlerImpl methodCallHandler;
	private FlutterPluginBinding flutterPluginBinding;
	/**
	 * Kept so the same callback object can later be unregistered; it stays null in any instance
	 * that skipped registration because Shared.isRegisterLifecycle was already set.
	 */
	private OcrLifecycleCallbacks ocrLifecycleCallbacks;

	public OcrPlugin() {
	}

	/**
	 * v1 embedding entry point: builds a fresh plugin and routes everything through
	 * onAttachedToV1.
	 */
	public static void registerWith(PluginRegistry.Registrar registrar) {
		OcrPlugin instance = new OcrPlugin();
		instance.onAttachedToV1(registrar);
	}


	/**
	 * Remembers the activity and registers the OCR platform view factory.
	 * @param messenger
	 * @param activity
	 */
	private void onAttachedToEngines (PlatformViewRegistry registry,
	 BinaryMessenger messenger, Activity activity) {
		// Under the v2 embedding the engine can attach before any activity, so a null here leaves
		// the previous Shared value in place.
		if (activity != null) {
			Shared.currentActivity = new WeakReference<>(activity);
		}

		OcrLogger.setLogLevel(Log.ERROR);
		OcrLogger.d("tag", "flutter to android, ocrPlugin onAttachedToEngines");
		// OcrRectView derives each view's channel name from this same prefix plus the view id, so
		// both strings must stay in step with the Dart side.
		registry.registerViewFactory(
				"com.zenvatro.util/ocr_view", new OcrRectViewFactory(messenger));
	}

	private Activity getActivity() {
		return Shared.currentActivity == null ? null : Shared.currentActivity.get();
	}

	private void onAttachedToV1(PluginRegistry.Registrar registrar) {
		// Stored in Shared so OcrRectView.init can add its permission and activity-result
		// listeners through the registrar.
		Shared.registrar = registrar;
		onAttachedToEngines(registrar.platformViewRegistry(),
				registrar.messenger(), registrar.activity());
		// The v1 registrar offers no androidx Lifecycle, so the handler gets null for it here.
		startActivityListener(registrar.activity(), registrar.messenger(),
				registrar::addRequestPermissionsResultListener,
				registrar::addActivityResultListener,
				registrar.textures(), null);

	}

	@Override
	public void onAttachedToEngine(FlutterPluginBinding binding) {
		OcrLogger.d("tag", "flutter to android, ocrPlugin onAttachedToEngine");
		this.flutterPluginBinding = binding;
		// getActivity reads Shared, so this is whatever activity was last recorded, or null on a
		// first attach.
		onAttachedToEngines(binding.getPlatformViewRegistry(),
				binding.getBinaryMessenger(),getActivity());
	}

	@Override
	public void onDetachedFromEngine(FlutterPluginBinding binding) {
		// Once cleared, later activity attaches pass null for the messenger and texture registry.
		flutterPluginBinding = null;
	}


	// Activity Lifecycle hooks.
	@Override
	public void onAttachedToActivity(ActivityPluginBinding activityPluginBinding) {
		registerLifecycle( activityPluginBinding.getActivity());
		Shared.binding = activityPluginBinding;

		// The v2 binding exposes its lifecycle only as an opaque object; the cast reaches the
		// androidx Lifecycle the camera handler takes.
		HiddenLifecycleReference lifecycle = (HiddenLifecycleReference) activityPluginBinding.getLifecycle();
		startActivityListener(activityPluginBinding.getActivity(),
				flutterPluginBinding != null ? flutterPluginBinding.getBinaryMessenger() : null,
		        activityPluginBinding::addRequestPermissionsResultListener,
				activityPluginBinding::addActivityResultListener,
				flutterPluginBinding != null ? flutterPluginBinding.getTextureRegistry() : null,
				lifecycle.getLifecycle());

	}

	@Override
	public void onDetachedFromActivityForConfigChanges() {
		// Only the binding is dropped; the camera handler stays until
		// onReattachedToActivityForConfigChanges builds a new one.
		Shared.binding = null;
	}

	@Override
	public void onReattachedToActivityForConfigChanges(ActivityPluginBinding activityPluginBinding) {
		Shared.binding = activityPluginBinding;
		HiddenLifecycleReference lifecycle = (HiddenLifecycleReference) activityPluginBinding.getLifecycle();
		startActivityListener(activityPluginBinding.getActivity(),
				flutterPluginBinding != null ? flutterPluginBinding.getBinaryMessenger() : null,
				activityPluginBinding::addRequestPermissionsResultListener,
				activityPluginBinding::addActivityResultListener,
				flutterPluginBinding != null ? flutterPluginBinding.getTextureRegistry() : null,

				lifecycle.getLifecycle());
	}

	@Override
	public void onDetachedFromActivity() {
		// Binding is cleared first, so OcrRectView.dispose calls made after this skip listener
		// removal.
		Shared.binding = null;
		if (Shared.currentActivity != null) {
			unRegisterLifecycle(Shared.currentActivity.get());
		}
		if (methodCallHandler != null) {
			methodCallHandler.stopListening();
			methodCallHandler = null;
		}
	}




	/**
	 * Creates the camera method call handler for the given activity and registries.
	 */
	private void startActivityListener(Activity activity,
									   BinaryMessenger messenger,
									   PermissionUtil.PermissionsRegistry addRequestPermissionsResultListener,
	 								   PermissionUtil.ActivityForResultRegistry registry,
									   TextureRegistry textureRegistry
									   ,Lifecycle lifecycle) {
		// Replaces any earlier handler reference held by this instance.
		methodCallHandler = new OcrCamera2HandlerImpl(activity,  messenger, textureRegistry,
				lifecycle, addRequestPermissionsResultListener, registry);
	}

	private void registerLifecycle(Activity activity) {
		// 确保我们只处理一次应用程序。
		if (activity == null || Shared.isRegisterLifecycle) {
			return;
		}
		Shared.currentActivity = new WeakReference<>(activity);
		Application application = activity.getApplication();
		ocrLifecycleCallbacks = new OcrLifecycleCallbacks();
		application.registerActivityLifecycleCallbacks(ocrLifecycleCallbacks);
		Shared.isRegisterLifecycle = true;
	}

	private void unRegisterLifecycle(Activity activity) {
		if (activity != null && ocrLifecycleCallbacks != null) {
			// Flag reset so the next activity attach registers again.
			Shared.isRegisterLifecycle = false;
			Application application = activity.getApplication();
			application.unregisterActivityLifecycleCallbacks(ocrLifecycleCallbacks);
		}
	}

	/**
	 * Static, so it holds no reference to the plugin; it only writes Shared.currentActivity.
	 */
	private static class OcrLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

		@Override
		public void onActivityCreated(Activity activity, Bundle bundle) {
			// Created, started and resumed each overwrite the reference, so whichever activity
			// most recently reached one of these becomes current.
			Shared.currentActivity = new WeakReference<>(activity);
		}

		@Override
		public void onActivityStarted(Activity activity) {
			Shared.currentActivity = new WeakReference<>(activity);

		}

		@Override
		public void onActivityResumed(Activity activity) {
			Shared.currentActivity = new WeakReference<>(activity);
		}

		@Override
		public void onActivityPaused(Activity activity) {
		}

		@Override
	    public void onActivityStopped(Activity activity) {
	    }

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
			// Clears only when the destroyed activity is the tracked one, so destroying an older
			// activity does not wipe a newer one; clear() empties the referent, making getActivity
			// return null.
			if (Shared.currentActivity.get() == activity) {
				Shared.currentActivity.clear();
			}
		}
	}


}

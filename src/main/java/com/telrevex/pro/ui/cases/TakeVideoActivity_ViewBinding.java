/*
 * Binds a TakeVideoActivity's camera screen to its views and routes four of them to the activity's
 * onClick. The constructor looks up each view by id from a root view, stores the views in the
 * activity's fields, and sets debounced click listeners. unbind later clears the fields and
 * listeners and can run only once. ButterKnife's required lookups throw if an id is absent, so the
 * layout must contain every id used here.
 */
package com.telrevex.pro.ui.cases;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.pro.R;

import jacky.widget.camera.CameraPreviewView;

public class TakeVideoActivity_ViewBinding implements Unbinder {
  private TakeVideoActivity target;

  /**
   * The clickable views are kept here so unbind can detach their listeners, including the back
   * view, which has no field on the activity.
   */
  private View lightView;

  private View switchView;

  private View recordView;

  private View backView;

  @UiThread
  public TakeVideoActivity_ViewBinding(TakeVideoActivity target) {
    // Uses the window's decor view as the lookup root, so the activity's content view must already
    // be set when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TakeVideoActivity_ViewBinding(final TakeVideoActivity target, View source) {
    this.target = target;

    View view;
    // The description string is used in the exception message if the view is missing or has the
    // wrong type.
    view = Utils.findRequiredView(source, R.id.iv_carema_light, "field 'mCameraLight' and method 'onClick'");
    target.mCameraLight = Utils.castView(view, R.id.iv_carema_light, "field 'mCameraLight'", ImageView.class);
    lightView = view;
    // Every listener here forwards to the same target.onClick with the clicked view, so the
    // activity receives the light, switch, record and back clicks through one method.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_carema_switch, "field 'mCameraSwitch' and method 'onClick'");
    target.mCameraSwitch = Utils.castView(view, R.id.iv_carema_switch, "field 'mCameraSwitch'", ImageView.class);
    switchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    // The preview and the time label are bound without listeners.
    target.mCameraPreviewView = Utils.findRequiredViewAsType(source, R.id.camera_view, "field 'mCameraPreviewView'", CameraPreviewView.class);
    target.textViewTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'textViewTime'", TextView.class);
    view = Utils.findRequiredView(source, R.id.button_start_and_stop, "field 'mBtnRecord' and method 'onClick'");
    // The record button is stored as a plain View, so no cast is made and any view type with this
    // id is accepted.
    target.mBtnRecord = view;
    recordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    target.mTvRecord = Utils.findRequiredViewAsType(source, R.id.tv_video, "field 'mTvRecord'", TextView.class);
    // Only a listener is bound for the back view, and no activity field is set.
    view = Utils.findRequiredView(source, R.id.ivBack, "method 'onClick'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    TakeVideoActivity target = this.target;
    // A second call fails here, because the first call has already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCameraLight = null;
    target.mCameraSwitch = null;
    target.mCameraPreviewView = null;
    target.textViewTime = null;
    target.mBtnRecord = null;
    target.mTvRecord = null;

    // Detaching listeners drops the anonymous listeners, which hold the activity, from views that
    // may outlive this binding.
    lightView.setOnClickListener(null);
    lightView = null;
    switchView.setOnClickListener(null);
    switchView = null;
    recordView.setOnClickListener(null);
    recordView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}

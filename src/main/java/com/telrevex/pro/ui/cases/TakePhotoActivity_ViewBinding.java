/*
 * Looks up TakePhotoActivity's views under the given root, stores three of them in the activity's
 * fields, and routes clicks on six of them to the activity's single onClick(View), which tells
 * them apart by id. The constructor binds everything at once. unbind() reverses it by nulling the
 * activity fields and detaching every listener. Each clicked view is kept in a field of its own so
 * that unbind() can reach it.
 */
package com.telrevex.pro.ui.cases;

import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.pro.R;

/**
 * Wires TakePhotoActivity's views and click handlers; unbind() may be called only once, after
 * which the fields are null.
 */
public class TakePhotoActivity_ViewBinding implements Unbinder {
  private TakePhotoActivity target;

  private View lightView;

  private View thumbView;

  private View backView;

  private View takeView;

  private View switchView;

  private View settingsView;

  @UiThread
  public TakePhotoActivity_ViewBinding(TakePhotoActivity target) {
    // The window's decor view is the root, so every id is looked up across the whole activity
    // window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TakePhotoActivity_ViewBinding(final TakePhotoActivity target, View source) {
    this.target = target;

    View view;
    // Throws an exception naming the field and method when the id is missing from the layout,
    // instead of leaving a null field.
    view = Utils.findRequiredView(source, R.id.iv_carema_light, "field 'mCameraLight' and method 'onClick'");
    // Checks that the found view is an ImageView before assigning it to the field.
    target.mCameraLight = Utils.castView(view, R.id.iv_carema_light, "field 'mCameraLight'", ImageView.class);
    lightView = view;
    // The debouncing listener ignores further clicks, on this or any other debounced view, until
    // the main thread has re-enabled clicks after the first one. A double tap therefore runs
    // onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_show_picture, "field 'mIvShowThumb' and method 'onClick'");
    target.mIvShowThumb = Utils.castView(view, R.id.iv_show_picture, "field 'mIvShowThumb'", ImageView.class);
    thumbView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    // The spinner gets no listener, so it needs no view field for unbind().
    target.mSpinnerMode = Utils.findRequiredViewAsType(source, R.id.spinner, "field 'mSpinnerMode'", Spinner.class);
    // The activity keeps no field for these four views; only the click handler uses their ids.
    view = Utils.findRequiredView(source, R.id.back, "method 'onClick'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_take_picture, "method 'onClick'");
    takeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_carema_switch, "method 'onClick'");
    switchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    view = Utils.findRequiredView(source, R.id.camera_settings, "method 'onClick'");
    settingsView = view;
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
    TakePhotoActivity target = this.target;
    // The first call clears target, so a second call throws instead of touching released views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing these fields drops the activity's references to its views.
    target.mCameraLight = null;
    target.mIvShowThumb = null;
    target.mSpinnerMode = null;

    // Detaching the listeners removes their hold on the target activity.
    lightView.setOnClickListener(null);
    lightView = null;
    thumbView.setOnClickListener(null);
    thumbView = null;
    backView.setOnClickListener(null);
    backView = null;
    takeView.setOnClickListener(null);
    takeView = null;
    switchView.setOnClickListener(null);
    switchView = null;
    settingsView.setOnClickListener(null);
    settingsView = null;
  }
}

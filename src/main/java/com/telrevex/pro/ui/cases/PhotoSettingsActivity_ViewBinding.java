/*
 * Binds PhotoSettingsActivity's views in the constructor: nine fields are assigned, and six option
 * rows send their clicks to target.onClick. Each row's view is kept, so unbind can remove its
 * listener later. After that, both the target's fields and this binding's fields are null.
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

/**
 * Wires PhotoSettingsActivity's status marks, size labels and option rows; unbind() may be called
 * only once, after which the fields are null.
 */
public class PhotoSettingsActivity_ViewBinding implements Unbinder {
  /**
   * Null after unbind, which is how a second unbind is detected.
   */
  private PhotoSettingsActivity target;

  /**
   * The clickable views are kept only so unbind can remove their listeners.
   */
  private View rateScreenView;

  private View rate43View;

  private View rate11View;

  private View compressNoView;

  private View compressYesView;

  private View jpegRepairView;

  @UiThread
  public PhotoSettingsActivity_ViewBinding(PhotoSettingsActivity target) {
    // Uses the window's decor view as the root for the lookups, so the activity's content view
    // must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PhotoSettingsActivity_ViewBinding(final PhotoSettingsActivity target, View source) {
    this.target = target;

    View view;
    // The lookup throws if the id is missing or the view has a different type, so the layout must
    // contain every one of these ids.
    target.ivRateScreenStatus = Utils.findRequiredViewAsType(source, R.id.rate_screen_status, "field 'ivRateScreenStatus'", ImageView.class);
    target.ivRate43Status = Utils.findRequiredViewAsType(source, R.id.rate43_status, "field 'ivRate43Status'", ImageView.class);
    target.ivRate11Status = Utils.findRequiredViewAsType(source, R.id.rate11_status, "field 'ivRate11Status'", ImageView.class);
    target.ivCompressNoStatus = Utils.findRequiredViewAsType(source, R.id.compress_no_status, "field 'ivCompressNoStatus'", ImageView.class);
    target.ivCompressYesStatus = Utils.findRequiredViewAsType(source, R.id.compress_yes_status, "field 'ivCompressYesStatus'", ImageView.class);
    target.ivJpegRepairStatus = Utils.findRequiredViewAsType(source, R.id.jpeg_repair_status, "field 'ivJpegRepairStatus'", ImageView.class);
    target.tvRate43 = Utils.findRequiredViewAsType(source, R.id.tvRate43, "field 'tvRate43'", TextView.class);
    target.tvRate11 = Utils.findRequiredViewAsType(source, R.id.tvRate11, "field 'tvRate11'", TextView.class);
    target.tvRateAll = Utils.findRequiredViewAsType(source, R.id.tvRateAll, "field 'tvRateAll'", TextView.class);
    // Each of the six rows calls the same onClick, which must tell the rows apart by view id.
    view = Utils.findRequiredView(source, R.id.rate_screen, "method 'onClick'");
    rateScreenView = view;
    // The debouncing listener drops repeated clicks that arrive in quick succession, so one tap is
    // handled once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    view = Utils.findRequiredView(source, R.id.rate43, "method 'onClick'");
    rate43View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    view = Utils.findRequiredView(source, R.id.rate11, "method 'onClick'");
    rate11View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    view = Utils.findRequiredView(source, R.id.compress_no, "method 'onClick'");
    compressNoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    view = Utils.findRequiredView(source, R.id.compress_yes, "method 'onClick'");
    compressYesView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    view = Utils.findRequiredView(source, R.id.jpeg_repair, "method 'onClick'");
    jpegRepairView = view;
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
    PhotoSettingsActivity target = this.target;
    // A second unbind throws instead of quietly doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before its fields, so the binding counts as unbound from this point
    // on.
    this.target = null;

    target.ivRateScreenStatus = null;
    target.ivRate43Status = null;
    target.ivRate11Status = null;
    target.ivCompressNoStatus = null;
    target.ivCompressYesStatus = null;
    target.ivJpegRepairStatus = null;
    target.tvRate43 = null;
    target.tvRate11 = null;
    target.tvRateAll = null;

    // Removing the listeners drops the anonymous classes that refer to the target, so the views no
    // longer keep the activity alive.
    rateScreenView.setOnClickListener(null);
    rateScreenView = null;
    rate43View.setOnClickListener(null);
    rate43View = null;
    rate11View.setOnClickListener(null);
    rate11View = null;
    compressNoView.setOnClickListener(null);
    compressNoView = null;
    compressYesView.setOnClickListener(null);
    compressYesView = null;
    jpegRepairView.setOnClickListener(null);
    jpegRepairView = null;
  }
}

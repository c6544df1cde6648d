/*
 * Wires the activity's annotated fields and click handler to the views in its layout. The
 * constructor looks up each view by id, stores it in the activity's field, and attaches listeners
 * that call onClick for the back icon and the cancel button. unbind undoes all of this and can run
 * only once.
 */
package com.telrevex.pro.ui.cases.nfc;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.pro.R;
import com.telrevex.zxing.ViewfinderView;

import jacky.widget.ScanView;

public class ScanNfcNumActivity_ViewBinding implements Unbinder {
  private ScanNfcNumActivity target;

  private View ivBackView;

  private View cancelView;

  @UiThread
  public ScanNfcNumActivity_ViewBinding(ScanNfcNumActivity target) {
    // Uses the window's decor view as the root, so the ids are searched across the whole window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ScanNfcNumActivity_ViewBinding(final ScanNfcNumActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup fails with an error naming the field if the id is missing or the view has
    // another type.
    target.scanView = Utils.findRequiredViewAsType(source, R.id.scanView, "field 'scanView'", ScanView.class);
    target.viewfinderView = Utils.findRequiredViewAsType(source, R.id.viewFinderView, "field 'viewfinderView'", ViewfinderView.class);
    target.tipsContent = Utils.findRequiredViewAsType(source, R.id.content, "field 'tipsContent'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'onClick'");
    // The view is kept so unbind can remove its listener later.
    ivBackView = view;
    // The debouncing listener drops clicks that come in quick succession before forwarding to
    // onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.cancel, "method 'onClick'");
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ScanNfcNumActivity target = this.target;
    // A second call throws, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.scanView = null;
    target.viewfinderView = null;
    target.tipsContent = null;

    ivBackView.setOnClickListener(null);
    ivBackView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
  }
}

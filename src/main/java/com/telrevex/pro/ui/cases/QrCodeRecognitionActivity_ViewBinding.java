/*
 * Binds QrCodeRecognitionActivity: twelve fields are looked up, and the ten ids in CLICK_IDS all
 * route clicks to target.onClick. The clickable views are kept in an array in the same order as
 * the ids, so unbind can remove their listeners in one loop.
 */
package com.telrevex.pro.ui.cases;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.pro.R;
import com.telrevex.zxing.ViewfinderView;

import jacky.widget.ScanView;

/**
 * Binds the scan view, tips and mode buttons of QrCodeRecognitionActivity and routes the ten
 * clickable views to target.onClick. A second unbind() throws.
 */
public class QrCodeRecognitionActivity_ViewBinding implements Unbinder {
  /**
   * Adding a click target only needs its id here, because the array and the loops below take their
   * size from this list.
   */
  private static final int[] CLICK_IDS = {R.id.tvInput, R.id.iv_back, R.id.iv_back_top, R.id.tvCancel,
      R.id.btnExpress, R.id.btnNfc, R.id.btnMaterial, R.id.btnEvidence, R.id.btnScan, R.id.tv_pick_pic};

  private QrCodeRecognitionActivity target;

  /**
   * Holds views in the same order as CLICK_IDS; it is null after unbind.
   */
  private View[] clickViews;

  @UiThread
  public QrCodeRecognitionActivity_ViewBinding(QrCodeRecognitionActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public QrCodeRecognitionActivity_ViewBinding(final QrCodeRecognitionActivity target, View source) {
    this.target = target;

    target.scanView = Utils.findRequiredViewAsType(source, R.id.scanView, "field 'scanView'", ScanView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'tvTitle'", TextView.class);
    target.tvNotaryTips = Utils.findRequiredViewAsType(source, R.id.tvNotaryTips, "field 'tvNotaryTips'", TextView.class);
    target.layoutPick = Utils.findRequiredView(source, R.id.layout_pick, "field 'layoutPick'");
    target.viewfinderView = Utils.findRequiredViewAsType(source, R.id.viewFinderView, "field 'viewfinderView'", ViewfinderView.class);
    target.layoutTips = Utils.findRequiredView(source, R.id.layoutTips, "field 'layoutTips'");
    // These views are assigned to fields and also appear in CLICK_IDS, so they are looked up a
    // second time below and get a click listener.
    target.btnExpress = Utils.findRequiredViewAsType(source, R.id.btnExpress, "field 'btnExpress' and method 'onClick'", RadioButton.class);
    target.btnMaterial = Utils.findRequiredViewAsType(source, R.id.btnMaterial, "field 'btnMaterial' and method 'onClick'", RadioButton.class);
    target.btnScan = Utils.findRequiredViewAsType(source, R.id.btnScan, "field 'btnScan' and method 'onClick'", RadioButton.class);
    target.tvCancel = Utils.findRequiredViewAsType(source, R.id.tvCancel, "field 'tvCancel' and method 'onClick'", TextView.class);
    target.tvInput = Utils.findRequiredViewAsType(source, R.id.tvInput, "field 'tvInput' and method 'onClick'", TextView.class);
    target.titleTagText = Utils.findRequiredViewAsType(source, R.id.titleTagText, "field 'titleTagText'", TextView.class);

    // Every clickable view goes to the one onClick, which tells them apart by id.
    clickViews = new View[CLICK_IDS.length];
    for (int i = 0; i < CLICK_IDS.length; i++) {
      // The lookup throws if any listed id is missing from the layout.
      View view = Utils.findRequiredView(source, CLICK_IDS[i], "method 'onClick'");
      clickViews[i] = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    }
  }

  @Override
  @CallSuper
  public void unbind() {
    QrCodeRecognitionActivity target = this.target;
    // A second unbind throws instead of quietly doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.scanView = null;
    target.tvTitle = null;
    target.tvNotaryTips = null;
    target.layoutPick = null;
    target.viewfinderView = null;
    target.layoutTips = null;
    target.btnExpress = null;
    target.btnMaterial = null;
    target.btnScan = null;
    target.tvCancel = null;
    target.tvInput = null;
    target.titleTagText = null;

    // Removes every listener that the constructor set, so the views stop referring to the target.
    for (View view : clickViews) {
      view.setOnClickListener(null);
    }
    clickViews = null;
  }
}

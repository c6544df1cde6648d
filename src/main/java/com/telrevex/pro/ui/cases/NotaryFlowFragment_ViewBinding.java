/*
 * Binds the select-all checkbox and the two sign buttons to NotaryFlowFragment's fields. It routes
 * clicks from those three, and from the refuse, approve and finish buttons, to the fragment's
 * single onClick, after the base FlowFragment bindings are set up. unbind reverses this: fields
 * are nulled, listeners are removed, and then the base bindings are released.
 */
package com.telrevex.pro.ui.cases;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.pro.R;

public class NotaryFlowFragment_ViewBinding extends FlowFragment_ViewBinding {
  private NotaryFlowFragment target;

  private View selectAllView;

  private View generateSignView;

  private View previewSignView;

  private View refuseView;

  private View approveView;

  private View finishView;

  @UiThread
  public NotaryFlowFragment_ViewBinding(final NotaryFlowFragment target, View source) {
    // Base views are bound first so that inherited fields exist before this fragment's listeners
    // can fire.
    super(target, source);

    this.target = target;

    View view;
    // The required lookup throws if the id is missing; castView then checks the view type for the
    // field.
    view = Utils.findRequiredView(source, R.id.btn_select_all, "field 'mCheckBox' and method 'onClick'");
    target.mCheckBox = Utils.castView(view, R.id.btn_select_all, "field 'mCheckBox'", CheckBox.class);
    selectAllView = view;
    // Each debouncing listener drops clicks that arrive before the main thread's next pass, so a
    // double tap does not open two dialogs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.generateSign, "field 'btnGenerateSign' and method 'onClick'");
    target.btnGenerateSign = Utils.castView(view, R.id.generateSign, "field 'btnGenerateSign'", TextView.class);
    generateSignView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.previewSign, "field 'btnPreviewSign' and method 'onClick'");
    target.btnPreviewSign = Utils.castView(view, R.id.previewSign, "field 'btnPreviewSign'", TextView.class);
    previewSignView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Refuse, approve and finish have no fields; only their views are kept so that unbind can
    // detach their listeners.
    view = Utils.findRequiredView(source, R.id.btn_refuse, "method 'onClick'");
    refuseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_ok, "method 'onClick'");
    approveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_finish, "method 'onClick'");
    finishView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    NotaryFlowFragment target = this.target;
    // A repeated unbind throws; target is nulled first so that the check works next time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCheckBox = null;
    target.btnGenerateSign = null;
    target.btnPreviewSign = null;

    selectAllView.setOnClickListener(null);
    selectAllView = null;
    generateSignView.setOnClickListener(null);
    generateSignView = null;
    previewSignView.setOnClickListener(null);
    previewSignView = null;
    refuseView.setOnClickListener(null);
    refuseView = null;
    approveView.setOnClickListener(null);
    approveView = null;
    finishView.setOnClickListener(null);
    finishView = null;

    // The base unbind runs last, after this class has released its own references.
    super.unbind();
  }
}

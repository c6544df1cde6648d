/*
 * Butter Knife binding for NfcListActivity. It finds six views in the root view, assigns them to
 * the activity's public fields, and routes clicks on the add, manual input and NFC input buttons
 * to onCLick through debouncing listeners. The three clicked views are kept in fields of the
 * binding so unbind can remove their listeners after clearing the activity's fields. Every lookup
 * is required, so a layout missing any of these ids fails when binding.
 */
package com.telrevex.pro.ui.cases.nfc;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.pro.R;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

public class NfcListActivity_ViewBinding implements Unbinder {
  private NfcListActivity target;

  private View addButtonView;

  private View inputButtonView;

  private View nfcInputButtonView;

  @UiThread
  public NfcListActivity_ViewBinding(NfcListActivity target) {
    // Binds against the window's decor view, so the activity's content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public NfcListActivity_ViewBinding(final NfcListActivity target, View source) {
    this.target = target;

    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'mEmptyView'", TextView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'mRefreshLayout'", TwinklingRefreshLayout.class);
    // btn_add is both a bound field and a click target, so the same view is stored in btnView and
    // addButtonView.
    View view = Utils.findRequiredView(source, R.id.btn_add, "field 'btnView' and method 'onCLick'");
    target.btnView = view;
    addButtonView = view;
    // The debouncing listener collapses rapid repeat taps into one onCLick call, on top of the
    // isRequesting check in the activity.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCLick(p0);
      }
    });
    target.line = Utils.findRequiredView(source, R.id.bottomLine, "field 'line'");
    target.loadTips = Utils.findRequiredView(source, R.id.loadTips, "field 'loadTips'");
    // btn_input and btn_nfc_input are click targets only, with no activity field, so only this
    // binding holds them until unbind.
    view = Utils.findRequiredView(source, R.id.btn_input, "method 'onCLick'");
    inputButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCLick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_nfc_input, "method 'onCLick'");
    nfcInputButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCLick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    NfcListActivity target = this.target;
    // Clearing target first makes a second unbind throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEmptyView = null;
    target.mRecyclerView = null;
    target.mRefreshLayout = null;
    target.btnView = null;
    target.line = null;
    target.loadTips = null;

    // Removing the listeners stops the buttons from calling onCLick on an activity whose view
    // fields are now null.
    addButtonView.setOnClickListener(null);
    addButtonView = null;
    inputButtonView.setOnClickListener(null);
    inputButtonView = null;
    nfcInputButtonView.setOnClickListener(null);
    nfcInputButtonView = null;
  }
}

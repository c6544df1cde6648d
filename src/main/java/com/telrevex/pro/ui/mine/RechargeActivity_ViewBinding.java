/*
 * Wires RechargeActivity's views and clicks using ButterKnife helpers. The constructor looks up
 * each required view in the source tree and assigns it to the activity's fields. It also attaches
 * a debouncing click listener to six clickable views, each forwarding to RechargeActivity.onClick.
 * It keeps its own references to those views so unbind can detach their listeners after clearing
 * the activity's fields, and a second unbind throws.
 */
package com.telrevex.pro.ui.mine;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.pro.R;

import jacky.widget.EmptyHintView;

public class RechargeActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; null marks the bindings as released.
   */
  private RechargeActivity target;

  /**
   * Clickable views kept so unbind can remove their listeners; layoutGiven and layoutCurr are not
   * activity fields and are held only here.
   */
  private View tvTotalMoneyView;
  private View ivAliPayView;
  private View ivWeChatPayView;
  private View emptyHintView;
  private View layoutGivenView;
  private View layoutCurrView;

  @UiThread
  public RechargeActivity_ViewBinding(RechargeActivity target) {
    // Binds against the activity's whole window decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RechargeActivity_ViewBinding(final RechargeActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails with the given description if the id is missing from the layout, so
    // every view bound here must exist.
    view = Utils.findRequiredView(source, R.id.tvTotalMoney, "field 'tvTotalMoney' and method 'onClick'");
    target.tvTotalMoney = Utils.castView(view, R.id.tvTotalMoney, "field 'tvTotalMoney'", TextView.class);
    tvTotalMoneyView = view;
    // ButterKnife's debouncing listener drops a click that arrives before the previous one has
    // been handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.tvGiven = Utils.findRequiredViewAsType(source, R.id.tvGiven, "field 'tvGiven'", TextView.class);
    target.tvMoney = Utils.findRequiredViewAsType(source, R.id.tvMoney, "field 'tvMoney'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ivAliPay, "field 'ivAliPay' and method 'onClick'");
    target.ivAliPay = Utils.castView(view, R.id.ivAliPay, "field 'ivAliPay'", ImageView.class);
    ivAliPayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivWechatPay, "field 'ivWeChatPay' and method 'onClick'");
    target.ivWeChatPay = Utils.castView(view, R.id.ivWechatPay, "field 'ivWeChatPay'", ImageView.class);
    ivWeChatPayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // layoutData is bound as a plain View, with no cast.
    target.layoutData = Utils.findRequiredView(source, R.id.layoutData, "field 'layoutData'");
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.empty_hint_view, "field 'emptyHintView' and method 'onClick'");
    target.emptyHintView = Utils.castView(view, R.id.empty_hint_view, "field 'emptyHintView'", EmptyHintView.class);
    emptyHintView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Click target only; the activity receives no field for this view or for layoutCurr.
    view = Utils.findRequiredView(source, R.id.layoutGiven, "method 'onClick'");
    layoutGivenView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.layoutCurr, "method 'onClick'");
    layoutCurrView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    RechargeActivity target = this.target;
    // Guards against a second unbind after the target was released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Activity fields are nulled first, then the listeners are detached from the retained views.
    target.tvTotalMoney = null;
    target.tvGiven = null;
    target.tvMoney = null;
    target.ivAliPay = null;
    target.ivWeChatPay = null;
    target.layoutData = null;
    target.recyclerView = null;
    target.emptyHintView = null;

    tvTotalMoneyView.setOnClickListener(null);
    tvTotalMoneyView = null;
    ivAliPayView.setOnClickListener(null);
    ivAliPayView = null;
    ivWeChatPayView.setOnClickListener(null);
    ivWeChatPayView = null;
    emptyHintView.setOnClickListener(null);
    emptyHintView = null;
    layoutGivenView.setOnClickListener(null);
    layoutGivenView = null;
    layoutCurrView.setOnClickListener(null);
    layoutCurrView = null;
  }
}

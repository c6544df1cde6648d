/*
 * Binds SettingsFragment's auto-login checkbox and attaches debouncing click listeners to six
 * views, each forwarding to SettingsFragment.onClick. Each clickable view is kept in a field so
 * unbind can detach its listener. unbind also nulls the fragment's checkbox field, and it throws
 * if called again.
 */
package com.telrevex.pro.ui.mine;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.pro.R;

public class SettingsFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; null means the bindings were released.
   */
  private SettingsFragment target;

  private View checkboxView;
  private View aboutAgreementView;
  private View logoutView;
  private View functionSettingsView;
  private View clearCacheView;
  private View feedbackView;

  @UiThread
  public SettingsFragment_ViewBinding(final SettingsFragment target, View source) {
    this.target = target;

    View view;
    // The checkbox is both assigned to the fragment field and given a click listener.
    view = Utils.findRequiredView(source, R.id.checkbox, "field 'autologinStatus' and method 'onClick'");
    target.autologinStatus = Utils.castView(view, R.id.checkbox, "field 'autologinStatus'", ImageView.class);
    checkboxView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The remaining five views are only click targets; the fragment keeps no fields for them.
    view = Utils.findRequiredView(source, R.id.about_agreement, "method 'onClick'");
    aboutAgreementView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_logout, "method 'onClick'");
    logoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.function_settings, "method 'onClick'");
    functionSettingsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.clear_cache, "method 'onClick'");
    clearCacheView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.feedback, "method 'onClick'");
    feedbackView = view;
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
    SettingsFragment target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.autologinStatus = null;

    // Detaching the listeners drops the views' references back to the fragment.
    checkboxView.setOnClickListener(null);
    checkboxView = null;
    aboutAgreementView.setOnClickListener(null);
    aboutAgreementView = null;
    logoutView.setOnClickListener(null);
    logoutView = null;
    functionSettingsView.setOnClickListener(null);
    functionSettingsView = null;
    clearCacheView.setOnClickListener(null);
    clearCacheView = null;
    feedbackView.setOnClickListener(null);
    feedbackView = null;
  }
}

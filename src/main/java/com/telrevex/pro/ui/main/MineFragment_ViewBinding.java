/*
 * Wires the views of a MineFragment's layout into the fragment's fields and routes taps on ten of
 * them to the fragment's single onClick(View). The constructor looks up each view by id under the
 * given root, assigns the typed fields, and keeps every clickable view in a field of its own so
 * that unbind() can later detach its listener. unbind() may run only once; afterwards the
 * fragment's view fields are null and none of the bound views calls back into the fragment.
 */
package com.telrevex.pro.ui.main;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.pro.R;
import com.zenvatro.widget.ShapeTextView;

public class MineFragment_ViewBinding implements Unbinder {
  /**
   * Set only between construction and unbind(); null afterwards marks the binding as cleared.
   */
  private MineFragment target;

  /**
   * Each of the View fields below holds one clickable view so that unbind() can remove its
   * listener; for some of them, such as my_info or sign, the fragment has no field at all.
   */
  private View orgView;

  private View statusView;

  private View restoreEvidView;

  private View clearCacheView;

  private View btnCodeView;

  private View myInfoView;

  private View myPositionView;

  private View aboutView;

  private View functionSettingsView;

  private View signView;

  @UiThread
  public MineFragment_ViewBinding(final MineFragment target, View source) {
    this.target = target;

    target.mTvName = Utils.findRequiredViewAsType(source, R.id.name, "field 'mTvName'", TextView.class);
    // findRequiredView throws if the id is absent under source, quoting the description string in
    // its message; the same view then serves both as the typed mTvOrg field and as a click source,
    // and castView throws if it is not a TextView.
    View view = Utils.findRequiredView(source, R.id.org, "field 'mTvOrg' and method 'onClick'");
    target.mTvOrg = Utils.castView(view, R.id.org, "field 'mTvOrg'", TextView.class);
    orgView = view;
    // Every listener in this constructor forwards to the same onClick, so the fragment must tell
    // the taps apart by the view's id; the debouncing base class ignores a further click that
    // arrives before it re-enables itself after the first.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mIvLogo = Utils.findRequiredViewAsType(source, R.id.logo, "field 'mIvLogo'", ImageView.class);
    target.myPosition = Utils.findRequiredViewAsType(source, R.id.item_pos, "field 'myPosition'", TextView.class);
    target.tvVersion = Utils.findRequiredViewAsType(source, R.id.tvVersion, "field 'tvVersion'", TextView.class);
    target.tvSignTips = Utils.findRequiredViewAsType(source, R.id.tvSignTips, "field 'tvSignTips'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tvStatus, "field 'tvStatus' and method 'onClick'");
    target.tvStatus = Utils.castView(view, R.id.tvStatus, "field 'tvStatus'", ShapeTextView.class);
    statusView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // restore_evid, clear_cache and btnCode are stored as plain View, so no cast is done for them.
    view = Utils.findRequiredView(source, R.id.restore_evid, "field 'restore_evid' and method 'onClick'");
    target.restore_evid = view;
    restoreEvidView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.clear_cache, "field 'clear_cache' and method 'onClick'");
    target.clear_cache = view;
    clearCacheView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnCode, "field 'btnCode' and method 'onClick'");
    target.btnCode = view;
    btnCodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // signatureContainer is bound only as a field and gets no click listener, so unbind() only
    // nulls it.
    target.signatureContainer = Utils.findRequiredView(source, R.id.signatureContainer, "field 'signatureContainer'");
    // From here on the views are click-only: the fragment gets no field for them, and this
    // binding's own fields are the only references kept.
    view = Utils.findRequiredView(source, R.id.my_info, "method 'onClick'");
    myInfoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.my_position, "method 'onClick'");
    myPositionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.about, "method 'onClick'");
    aboutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.function_settings, "method 'onClick'");
    functionSettingsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.sign, "method 'onClick'");
    signView = view;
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
    // The target is read into a local and the field is cleared before anything else, so a second
    // call hits the check below and throws instead of clearing twice.
    MineFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvName = null;
    target.mTvOrg = null;
    target.mIvLogo = null;
    target.myPosition = null;
    target.tvVersion = null;
    target.tvSignTips = null;
    target.tvStatus = null;
    target.restore_evid = null;
    target.clear_cache = null;
    target.btnCode = null;
    target.signatureContainer = null;

    // Removing the listeners matters because each anonymous listener captures the fragment; left
    // attached, a view that outlives this call would still invoke onClick on it.
    orgView.setOnClickListener(null);
    orgView = null;
    statusView.setOnClickListener(null);
    statusView = null;
    restoreEvidView.setOnClickListener(null);
    restoreEvidView = null;
    clearCacheView.setOnClickListener(null);
    clearCacheView = null;
    btnCodeView.setOnClickListener(null);
    btnCodeView = null;
    myInfoView.setOnClickListener(null);
    myInfoView = null;
    myPositionView.setOnClickListener(null);
    myPositionView = null;
    aboutView.setOnClickListener(null);
    aboutView = null;
    functionSettingsView.setOnClickListener(null);
    functionSettingsView = null;
    signView.setOnClickListener(null);
    signView = null;
  }
}

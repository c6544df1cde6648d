/*
 * Connects MineFragmentPad's annotated fields and its onClick handler to the inflated layout. The
 * constructor finds each view in source, stores it in the matching fragment field, and for each of
 * the ten clickable ids installs a listener that forwards the click to target.onClick. It keeps
 * its own reference to every clicked view so that unbind can detach those listeners later. unbind
 * clears the fourteen fragment fields and all listeners, and can run only once per binding.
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

public class MineFragmentPad_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind call is detected.
   */
  private MineFragmentPad target;

  /**
   * These view references exist only so that unbind can remove the click listeners; they are never
   * read otherwise.
   */
  private View viewOrg;

  private View viewMyInfo;

  private View viewAbout;

  private View viewFunctionSettings;

  private View viewStatus;

  private View viewRestoreEvid;

  private View viewClearCache;

  private View viewBtnCode;

  private View viewMyPosition;

  private View viewSign;

  @UiThread
  public MineFragmentPad_ViewBinding(final MineFragmentPad target, View source) {
    this.target = target;

    View view;
    target.mTvName = Utils.findRequiredViewAsType(source, R.id.name, "field 'mTvName'", TextView.class);
    // The organization view is both a field and a click source, so one lookup serves the cast and
    // the listener.
    view = Utils.findRequiredView(source, R.id.org, "field 'mTvOrg' and method 'onClick'");
    target.mTvOrg = Utils.castView(view, R.id.org, "field 'mTvOrg'", TextView.class);
    viewOrg = view;
    // The debouncing listener drops a repeated click that arrives before the previous one has
    // finished, then hands the view to onClick, which branches on its id.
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
    view = Utils.findRequiredView(source, R.id.my_info, "field 'my_info' and method 'onClick'");
    target.my_info = Utils.castView(view, R.id.my_info, "field 'my_info'", TextView.class);
    viewMyInfo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.about, "field 'about' and method 'onClick'");
    target.about = Utils.castView(view, R.id.about, "field 'about'", TextView.class);
    viewAbout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.function_settings, "field 'function_settings' and method 'onClick'");
    target.function_settings = Utils.castView(view, R.id.function_settings, "field 'function_settings'", TextView.class);
    viewFunctionSettings = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvStatus, "field 'tvStatus' and method 'onClick'");
    target.tvStatus = Utils.castView(view, R.id.tvStatus, "field 'tvStatus'", ShapeTextView.class);
    viewStatus = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.restore_evid, "field 'restore_evid' and method 'onClick'");
    // These three fields are plain View, so no cast is needed and no type check is made.
    target.restore_evid = view;
    viewRestoreEvid = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.clear_cache, "field 'clear_cache' and method 'onClick'");
    target.clear_cache = view;
    viewClearCache = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnCode, "field 'btnCode' and method 'onClick'");
    target.btnCode = view;
    viewBtnCode = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The signature container is bound as a field only; it gets no click listener.
    target.signatureContainer = Utils.findRequiredView(source, R.id.signatureContainer, "field 'signatureContainer'");
    // my_position and sign have no field in the fragment; they are looked up only to receive click
    // listeners.
    view = Utils.findRequiredView(source, R.id.my_position, "method 'onClick'");
    viewMyPosition = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.sign, "method 'onClick'");
    viewSign = view;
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
    MineFragmentPad target = this.target;
    // A second call throws, because target was set to null by the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Once these fields are null, fragment code that runs afterwards, such as a late network
    // callback, finds null views; showSignFile checks for this.
    target.mTvName = null;
    target.mTvOrg = null;
    target.mIvLogo = null;
    target.myPosition = null;
    target.tvVersion = null;
    target.tvSignTips = null;
    target.my_info = null;
    target.about = null;
    target.function_settings = null;
    target.tvStatus = null;
    target.restore_evid = null;
    target.clear_cache = null;
    target.btnCode = null;
    target.signatureContainer = null;

    // Removing each listener stops the views from calling into the fragment after unbinding, and
    // the references are then dropped.
    viewOrg.setOnClickListener(null);
    viewOrg = null;
    viewMyInfo.setOnClickListener(null);
    viewMyInfo = null;
    viewAbout.setOnClickListener(null);
    viewAbout = null;
    viewFunctionSettings.setOnClickListener(null);
    viewFunctionSettings = null;
    viewStatus.setOnClickListener(null);
    viewStatus = null;
    viewRestoreEvid.setOnClickListener(null);
    viewRestoreEvid = null;
    viewClearCache.setOnClickListener(null);
    viewClearCache = null;
    viewBtnCode.setOnClickListener(null);
    viewBtnCode = null;
    viewMyPosition.setOnClickListener(null);
    viewMyPosition = null;
    viewSign.setOnClickListener(null);
    viewSign = null;
  }
}

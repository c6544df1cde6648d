/*
 * Binds the restore activity's three tab buttons, empty view and list by resource id. Clicks on
 * all three buttons go to the activity's single onCLick handler, which tells them apart by view
 * id. Each button is also kept in a private field so unbind can detach its listener after clearing
 * the activity's fields.
 */
package com.telrevex.pro.ui.main;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.pro.R;

public class RestoreEvidActivity_ViewBinding implements Unbinder {
  private RestoreEvidActivity target;

  private View restoreVideoView;

  private View restoreImageView;

  private View restoreScreenView;

  @UiThread
  public RestoreEvidActivity_ViewBinding(RestoreEvidActivity target) {
    // The one-argument form binds against the activity window's decor view, so ids are looked up
    // across the whole window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RestoreEvidActivity_ViewBinding(final RestoreEvidActivity target, View source) {
    this.target = target;

    View view;
    // Each button is looked up once and stored in both the activity field and the private field
    // used by unbind. Its debouncing listener drops rapid repeat taps.
    view = Utils.findRequiredView(source, R.id.restore_video, "field 'mBtnVideo' and method 'onCLick'");
    target.mBtnVideo = view;
    restoreVideoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCLick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.restore_image, "field 'mBtnImage' and method 'onCLick'");
    target.mBtnImage = view;
    restoreImageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCLick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.restore_screen, "field 'mBtnScreen' and method 'onCLick'");
    target.mBtnScreen = view;
    restoreScreenView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCLick(p0);
      }
    });
    target.mVIewEmpty = Utils.findRequiredView(source, R.id.tv_empty, "field 'mVIewEmpty'");
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RestoreEvidActivity target = this.target;
    // Unbinding twice throws, because target is cleared right after this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBtnVideo = null;
    target.mBtnImage = null;
    target.mBtnScreen = null;
    target.mVIewEmpty = null;
    target.mRecyclerView = null;

    restoreVideoView.setOnClickListener(null);
    restoreVideoView = null;
    restoreImageView.setOnClickListener(null);
    restoreImageView = null;
    restoreScreenView.setOnClickListener(null);
    restoreScreenView = null;
  }
}

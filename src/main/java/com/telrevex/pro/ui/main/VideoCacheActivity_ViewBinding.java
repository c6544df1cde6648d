/*
 * Wires the activity's views and listeners as Butter Knife bindings and undoes them in unbind. The
 * constructor looks up each required view in the source view, assigns it to the activity's field
 * and attaches a listener that forwards to the matching handler. unbind nulls those fields and
 * detaches the listeners, and it may be called only once.
 */
package com.telrevex.pro.ui.main;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.pro.R;

public class VideoCacheActivity_ViewBinding implements Unbinder {
  private VideoCacheActivity target;

  /**
   * Views that received listeners are kept separately so unbind can detach them after the
   * activity's fields are cleared.
   */
  private View viewClearVideo;

  private View viewClearImage;

  private View viewClearScreen;

  private View viewSelectAll;

  private View viewClear;

  /**
   * Uses the window's decor view as the search root, so it must run after the activity's content
   * view is set.
   */
  @UiThread
  public VideoCacheActivity_ViewBinding(VideoCacheActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public VideoCacheActivity_ViewBinding(final VideoCacheActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is absent, and the quoted text names the field and
    // method in that error.
    view = Utils.findRequiredView(source, R.id.clear_video, "field 'mBtnVideo' and method 'onCLick'");
    target.mBtnVideo = view;
    viewClearVideo = view;
    // The three toggles share onCLick, which tells them apart by view id. Clicks pass through
    // Butter Knife's debouncing listener, so a rapid second click is dropped.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCLick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.clear_image, "field 'mBtnImage' and method 'onCLick'");
    target.mBtnImage = view;
    viewClearImage = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCLick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.clear_screen, "field 'mBtnScreen' and method 'onCLick'");
    target.mBtnScreen = view;
    viewClearScreen = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCLick(p0);
      }
    });
    target.mVIewEmpty = Utils.findRequiredView(source, R.id.tv_empty, "field 'mVIewEmpty'");
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.btn_select_all, "field 'mCbSelect' and method 'onCheckChang'");
    // castView checks that the found view is a CheckBox before it is stored.
    target.mCbSelect = Utils.castView(view, R.id.btn_select_all, "field 'mCbSelect'", CheckBox.class);
    viewSelectAll = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onCheckChang(p1);
      }
    });
    target.mTvSelect = Utils.findRequiredViewAsType(source, R.id.select_evids, "field 'mTvSelect'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_clear, "field 'btnClear' and method 'onClick'");
    target.btnClear = view;
    viewClear = view;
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
    VideoCacheActivity target = this.target;
    // A second unbind fails at once because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBtnVideo = null;
    target.mBtnImage = null;
    target.mBtnScreen = null;
    target.mVIewEmpty = null;
    target.mRecyclerView = null;
    target.mCbSelect = null;
    target.mTvSelect = null;
    target.btnClear = null;

    // Listeners are removed so the retained views no longer call into the activity.
    viewClearVideo.setOnClickListener(null);
    viewClearVideo = null;
    viewClearImage.setOnClickListener(null);
    viewClearImage = null;
    viewClearScreen.setOnClickListener(null);
    viewClearScreen = null;
    ((CompoundButton) viewSelectAll).setOnCheckedChangeListener(null);
    viewSelectAll = null;
    viewClear.setOnClickListener(null);
    viewClear = null;
  }
}

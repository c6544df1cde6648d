/*
 * Binds the views of a RecordActivity layout to the activity's fields and sends clicks on three
 * buttons to the activity's onCick method, following ButterKnife's Unbinder contract. The
 * constructor looks up each required view by id under a root view and casts it where the field's
 * type is narrower. It also keeps the clickable views so that unbind can detach their listeners
 * later. unbind must be called exactly once; after it runs, every bound field on the activity is
 * null again.
 */
package com.telrevex.pro.ui.cases.screen;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.pro.R;

public class RecordActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind, and a null value here is how a second unbind call is detected.
   */
  private RecordActivity target;

  /**
   * Kept only so unbind can remove this view's click listener; the same applies to the two fields
   * below.
   */
  private View startShotView;

  private View micStateView;

  private View endShotView;

  @UiThread
  public RecordActivity_ViewBinding(RecordActivity target) {
    // Uses the window's decor view as the lookup root, so the activity's content view must already
    // be set or the required lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RecordActivity_ViewBinding(final RecordActivity target, View source) {
    this.target = target;

    View view;
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    // findRequiredView throws when the id is missing from the layout, and the quoted description
    // is used in that error message.
    view = Utils.findRequiredView(source, R.id.btn_startShot, "field 'btnStart' and method 'onCick'");
    target.btnStart = view;
    startShotView = view;
    // The debouncing listener ignores a click that arrives while another is still being
    // dispatched, so a quick double tap calls onCick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCick(p0);
      }
    });
    target.mTvNum = Utils.findRequiredViewAsType(source, R.id.shot_num, "field 'mTvNum'", TextView.class);
    target.mTvTime = Utils.findRequiredViewAsType(source, R.id.time, "field 'mTvTime'", TextView.class);
    target.mTvOrg = Utils.findRequiredViewAsType(source, R.id.tv_org, "field 'mTvOrg'", TextView.class);
    target.mFlRecording = Utils.findRequiredViewAsType(source, R.id.fl_record_recording, "field 'mFlRecording'", FrameLayout.class);
    target.mRlRecording = Utils.findRequiredViewAsType(source, R.id.rl_record_start, "field 'mRlRecording'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.sw_btn_record_mic_state, "field 'mSwBtnMicState' and method 'onCick'");
    // castView fails with an exception if the view found for this id is not an ImageView.
    target.mSwBtnMicState = Utils.castView(view, R.id.sw_btn_record_mic_state, "field 'mSwBtnMicState'", ImageView.class);
    micStateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCick(p0);
      }
    });
    // The end button gets only a listener and no activity field, so unbind clears just its
    // listener.
    view = Utils.findRequiredView(source, R.id.btn_endShot, "method 'onCick'");
    endShotView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    RecordActivity target = this.target;
    // A second unbind call fails here instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.btnStart = null;
    target.mTvNum = null;
    target.mTvTime = null;
    target.mTvOrg = null;
    target.mFlRecording = null;
    target.mRlRecording = null;
    target.mSwBtnMicState = null;

    // Removing the listeners drops their references to the activity, so the views no longer keep
    // it reachable.
    startShotView.setOnClickListener(null);
    startShotView = null;
    micStateView.setOnClickListener(null);
    micStateView = null;
    endShotView.setOnClickListener(null);
    endShotView = null;
  }
}

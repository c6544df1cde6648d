/*
 * Binds LivePushVideoActivity to its layout. It stores the video view, network and bitrate labels,
 * recording timer, countdown views, lock view and list in the activity's fields. The flash,
 * camera-switch, start-stop and back views send clicks to the activity's onClick. unbind clears
 * all fifteen fields and the four listeners, and it may be called only once.
 */
package com.telrevex.pro.ui.cases;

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
import com.tencent.rtmp.ui.TXCloudVideoView;

import jacky.widget.LockScreenView;

public class LivePushVideoActivity_ViewBinding implements Unbinder {
  private LivePushVideoActivity target;

  /**
   * Each click view is kept here so unbind can detach it, including the back view, which has no
   * activity field.
   */
  private View viewFlashLight;

  private View viewCameraSwitch;

  private View viewStartStop;

  private View viewBack;

  @UiThread
  public LivePushVideoActivity_ViewBinding(LivePushVideoActivity target) {
    // Searches the window's decor view, the whole activity content.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LivePushVideoActivity_ViewBinding(final LivePushVideoActivity target, View source) {
    this.target = target;

    // R.id.video_view must exist and be a TXCloudVideoView, or binding throws.
    target.mVideoView = Utils.findRequiredViewAsType(source, R.id.video_view, "field 'mVideoView'", TXCloudVideoView.class);
    // Fields typed as plain View are bound without a type check; only typed fields are checked.
    target.mWifiView = Utils.findRequiredView(source, R.id.imageView_wifi, "field 'mWifiView'");
    target.mMobileView = Utils.findRequiredViewAsType(source, R.id.tv_net_tip, "field 'mMobileView'", TextView.class);
    target.mTvBitrate = Utils.findRequiredViewAsType(source, R.id.tv_bitrate, "field 'mTvBitrate'", TextView.class);
    target.mRecordTime = Utils.findRequiredViewAsType(source, R.id.text_view_time, "field 'mRecordTime'", TextView.class);
    target.mLayoutCountDown = Utils.findRequiredView(source, R.id.layout_count_down, "field 'mLayoutCountDown'");
    target.mTvCountDown = Utils.findRequiredViewAsType(source, R.id.text_view_count_down, "field 'mTvCountDown'", TextView.class);
    target.mCountDownTips = Utils.findRequiredViewAsType(source, R.id.count_down_tips, "field 'mCountDownTips'", TextView.class);
    View view;
    // Looked up once as a View for the listener, then cast separately because the activity field
    // is an ImageView.
    view = Utils.findRequiredView(source, R.id.imageView_flash_light, "field 'mIvFlashLight' and method 'onClick'");
    target.mIvFlashLight = Utils.castView(view, R.id.imageView_flash_light, "field 'mIvFlashLight'", ImageView.class);
    viewFlashLight = view;
    // All four click views share onClick, which must branch on the view id; the debounce drops a
    // rapid second tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.imageview_carema_switch, "field 'mIvSwitchCamera' and method 'onClick'");
    target.mIvSwitchCamera = view;
    viewCameraSwitch = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // mBtnRecord stays a plain View even though it is clickable.
    view = Utils.findRequiredView(source, R.id.button_start_and_stop, "field 'mBtnRecord' and method 'onClick'");
    target.mBtnRecord = view;
    viewStartStop = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mLockView = Utils.findRequiredViewAsType(source, R.id.lock_view, "field 'mLockView'", LockScreenView.class);
    target.mTvRecord = Utils.findRequiredViewAsType(source, R.id.tv_video, "field 'mTvRecord'", TextView.class);
    target.mIvTimePoint = Utils.findRequiredView(source, R.id.iv_time_point, "field 'mIvTimePoint'");
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    // The back view is bound only for clicks and has no field on the activity.
    view = Utils.findRequiredView(source, R.id.ivBack, "method 'onClick'");
    viewBack = view;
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
    LivePushVideoActivity target = this.target;
    // A second unbind fails here because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mVideoView = null;
    target.mWifiView = null;
    target.mMobileView = null;
    target.mTvBitrate = null;
    target.mRecordTime = null;
    target.mLayoutCountDown = null;
    target.mTvCountDown = null;
    target.mCountDownTips = null;
    target.mIvFlashLight = null;
    target.mIvSwitchCamera = null;
    target.mBtnRecord = null;
    target.mLockView = null;
    target.mTvRecord = null;
    target.mIvTimePoint = null;
    target.mRecyclerView = null;

    // Detaching listeners drops each view's hold on the anonymous class, which holds the activity.
    viewFlashLight.setOnClickListener(null);
    viewFlashLight = null;
    viewCameraSwitch.setOnClickListener(null);
    viewCameraSwitch = null;
    viewStartStop.setOnClickListener(null);
    viewStartStop = null;
    viewBack.setOnClickListener(null);
    viewBack = null;
  }
}

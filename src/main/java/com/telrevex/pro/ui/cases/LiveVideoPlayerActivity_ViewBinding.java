/*
 * Connects the video player screen's views to its activity. The constructor finds each required
 * view under a root view and stores it in the activity's fields. Clicks on the play button, the
 * tip view and the back button all go to the activity's one onClick handler. unbind undoes this by
 * clearing the fields and detaching the listeners, and it may run only once for each binding.
 */
package com.telrevex.pro.ui.cases;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.pro.R;
import com.tencent.rtmp.ui.TXCloudVideoView;

public class LiveVideoPlayerActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind and used as the marker that bindings are already cleared.
   */
  private LiveVideoPlayerActivity target;

  /**
   * Kept so unbind can detach this view's click listener.
   */
  private View playButtonView;

  private View tipsView;

  /**
   * The back button has no field on the activity, so this is the only reference unbind can use to
   * clear its listener.
   */
  private View backButtonView;

  @UiThread
  public LiveVideoPlayerActivity_ViewBinding(LiveVideoPlayerActivity target) {
    // Uses the window's decor view as the search root, so the activity's content view must already
    // be set when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LiveVideoPlayerActivity_ViewBinding(final LiveVideoPlayerActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws rather than returning null when the id is absent, and the
    // description string goes into that error message.
    view = Utils.findRequiredView(source, R.id.btnPlay, "field 'mBtnPlay' and method 'onClick'");
    target.mBtnPlay = Utils.castView(view, R.id.btnPlay, "field 'mBtnPlay'", ImageView.class);
    playButtonView = view;
    // The debouncing listener drops repeated clicks that arrive before the main thread enables
    // clicks again. It passes the clicked view through so onClick can tell the three sources apart
    // by id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p1) {
        target.onClick(p1);
      }
    });
    target.mPlayerView = Utils.findRequiredViewAsType(source, R.id.video_view, "field 'mPlayerView'", TXCloudVideoView.class);
    target.mSeekBar = Utils.findRequiredViewAsType(source, R.id.seekbar, "field 'mSeekBar'", SeekBar.class);
    target.mTextStart = Utils.findRequiredViewAsType(source, R.id.play_start, "field 'mTextStart'", TextView.class);
    target.mTextDuration = Utils.findRequiredViewAsType(source, R.id.duration, "field 'mTextDuration'", TextView.class);
    target.mLoadingView = Utils.findRequiredViewAsType(source, R.id.loadingImageView, "field 'mLoadingView'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.tv_tip, "field 'tips' and method 'onClick'");
    target.tips = view;
    tipsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p1) {
        target.onClick(p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'onClick'");
    backButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p1) {
        target.onClick(p1);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LiveVideoPlayerActivity target = this.target;
    // A second unbind call on the same binding fails here, before any field is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBtnPlay = null;
    target.mPlayerView = null;
    target.mSeekBar = null;
    target.mTextStart = null;
    target.mTextDuration = null;
    target.mLoadingView = null;
    target.tips = null;

    // The listeners capture target, so clearing them drops that reference along with the
    // activity's view fields.
    playButtonView.setOnClickListener(null);
    playButtonView = null;
    tipsView.setOnClickListener(null);
    tipsView = null;
    backButtonView.setOnClickListener(null);
    backButtonView = null;
  }
}

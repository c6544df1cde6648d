/*
 * Connects EvidDetailActivity's bound fields to views in its layout and routes clicks and long
 * clicks to the activity's onClick and onLoongCLick methods. The constructor looks up each id
 * under the source view and fails if a required view is missing or has the wrong type. It keeps
 * references to the clickable views so that unbind can later detach their listeners. unbind clears
 * every field on the target and every listener, and it may run only once.
 */
package com.telrevex.pro.ui.cases.detail;

import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.pro.R;

import jacky.widget.ProgressWheel;

public class EvidDetailActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; null means the bindings have already been released.
   */
  private EvidDetailActivity target;

  /**
   * These view references are kept only so that unbind can remove their listeners.
   */
  private View viewEvidName;

  private View viewEvidThumb;

  private View viewEvidGroup;

  private View viewEvidRemark;

  private View viewEvidLocation;

  private View viewBtnNext;

  private View viewBtnPlay;

  private View viewCopyEvidNo;

  private View viewCopyEvidMd5;

  @UiThread
  public EvidDetailActivity_ViewBinding(EvidDetailActivity target) {
    // Uses the window's decor view as the search root, so every bound id must be inside the
    // activity's content.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EvidDetailActivity_ViewBinding(final EvidDetailActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent; the description string names the field and the
    // methods for that error message.
    view = Utils.findRequiredView(source, R.id.evid_name, "field 'mTvName', method 'onClick', and method 'onLoongCLick'");
    target.mTvName = Utils.castView(view, R.id.evid_name, "field 'mTvName'", TextView.class);
    viewEvidName = view;
    // The debouncing listener drops repeated clicks that arrive in quick succession, so a fast
    // double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Returns onLoongCLick's result, which is always true; this consumes the press so that no
    // click follows it.
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        return target.onLoongCLick(p0);
      }
    });
    target.mTvNo = Utils.findRequiredViewAsType(source, R.id.evid_no, "field 'mTvNo'", TextView.class);
    target.mTvMd5 = Utils.findRequiredViewAsType(source, R.id.evid_md5, "field 'mTvMd5'", TextView.class);
    // The thumbnail takes both click and long click, like the name and the play button.
    view = Utils.findRequiredView(source, R.id.evid_thumb, "field 'mTvThumb', method 'onClick', and method 'onLoongCLick'");
    target.mTvThumb = Utils.castView(view, R.id.evid_thumb, "field 'mTvThumb'", ImageView.class);
    viewEvidThumb = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        return target.onLoongCLick(p0);
      }
    });
    target.mTvTag = Utils.findRequiredViewAsType(source, R.id.evid_tag, "field 'mTvTag'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.evid_group, "field 'mTvGroup' and method 'onClick'");
    target.mTvGroup = Utils.castView(view, R.id.evid_group, "field 'mTvGroup'", TextView.class);
    viewEvidGroup = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.evid_remark, "field 'mTvRemark' and method 'onClick'");
    target.mTvRemark = Utils.castView(view, R.id.evid_remark, "field 'mTvRemark'", TextView.class);
    viewEvidRemark = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mTvTakeTime = Utils.findRequiredViewAsType(source, R.id.evid_time, "field 'mTvTakeTime'", TextView.class);
    target.mTvDuration = Utils.findRequiredViewAsType(source, R.id.evid_duration, "field 'mTvDuration'", TextView.class);
    target.mTvOrgName = Utils.findRequiredViewAsType(source, R.id.org_name, "field 'mTvOrgName'", TextView.class);
    target.mTvCunTime = Utils.findRequiredViewAsType(source, R.id.evid_cun, "field 'mTvCunTime'", TextView.class);
    // mVLocation is kept as a plain View, so no cast is needed.
    view = Utils.findRequiredView(source, R.id.evid_location, "field 'mVLocation' and method 'onClick'");
    target.mVLocation = view;
    viewEvidLocation = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_next, "field 'mButton' and method 'onClick'");
    target.mButton = Utils.castView(view, R.id.btn_next, "field 'mButton'", TextView.class);
    viewBtnNext = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mDownProgressBar = Utils.findRequiredViewAsType(source, R.id.progress, "field 'mDownProgressBar'", ProgressWheel.class);
    target.mLayoutReocrd = Utils.findRequiredView(source, R.id.layout_record, "field 'mLayoutReocrd'");
    // The play button is wired to both handlers, so a long press opens the delete dialog instead
    // of starting playback.
    view = Utils.findRequiredView(source, R.id.btn_play, "field 'btnPlay', method 'onClick', and method 'onLoongCLick'");
    target.btnPlay = Utils.castView(view, R.id.btn_play, "field 'btnPlay'", ImageView.class);
    viewBtnPlay = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        return target.onLoongCLick(p0);
      }
    });
    target.mPlayTime = Utils.findRequiredViewAsType(source, R.id.play_time, "field 'mPlayTime'", TextView.class);
    target.mFinishTime = Utils.findRequiredViewAsType(source, R.id.finish_time, "field 'mFinishTime'", TextView.class);
    target.mPlayProgress = Utils.findRequiredViewAsType(source, R.id.play_progress, "field 'mPlayProgress'", SeekBar.class);
    target.mTvCalling = Utils.findRequiredViewAsType(source, R.id.calling, "field 'mTvCalling'", TextView.class);
    target.mTvCalled = Utils.findRequiredViewAsType(source, R.id.called, "field 'mTvCalled'", TextView.class);
    target.mTvNameDuration = Utils.findRequiredViewAsType(source, R.id.name_duration, "field 'mTvNameDuration'", TextView.class);
    target.mTvWebUrl = Utils.findRequiredViewAsType(source, R.id.evid_web, "field 'mTvWebUrl'", TextView.class);
    target.mTvStorageRange = Utils.findRequiredViewAsType(source, R.id.evid_storage_range, "field 'mTvStorageRange'", TextView.class);
    // The copy buttons have no field; only their click is wired.
    view = Utils.findRequiredView(source, R.id.copy_evid_no, "method 'onClick'");
    viewCopyEvidNo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.copy_evid_md5, "method 'onClick'");
    viewCopyEvidMd5 = view;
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
    EvidDetailActivity target = this.target;
    // A second unbind throws instead of running on already-cleared fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields lets the activity drop its view references after unbinding.
    target.mTvName = null;
    target.mTvNo = null;
    target.mTvMd5 = null;
    target.mTvThumb = null;
    target.mTvTag = null;
    target.mTvGroup = null;
    target.mTvRemark = null;
    target.mTvTakeTime = null;
    target.mTvDuration = null;
    target.mTvOrgName = null;
    target.mTvCunTime = null;
    target.mVLocation = null;
    target.mButton = null;
    target.mDownProgressBar = null;
    target.mLayoutReocrd = null;
    target.btnPlay = null;
    target.mPlayTime = null;
    target.mFinishTime = null;
    target.mPlayProgress = null;
    target.mTvCalling = null;
    target.mTvCalled = null;
    target.mTvNameDuration = null;
    target.mTvWebUrl = null;
    target.mTvStorageRange = null;

    // Listeners are removed before the views are released, so later taps no longer reach the
    // activity.
    viewEvidName.setOnClickListener(null);
    viewEvidName.setOnLongClickListener(null);
    viewEvidName = null;
    viewEvidThumb.setOnClickListener(null);
    viewEvidThumb.setOnLongClickListener(null);
    viewEvidThumb = null;
    viewEvidGroup.setOnClickListener(null);
    viewEvidGroup = null;
    viewEvidRemark.setOnClickListener(null);
    viewEvidRemark = null;
    viewEvidLocation.setOnClickListener(null);
    viewEvidLocation = null;
    viewBtnNext.setOnClickListener(null);
    viewBtnNext = null;
    viewBtnPlay.setOnClickListener(null);
    viewBtnPlay.setOnLongClickListener(null);
    viewBtnPlay = null;
    viewCopyEvidNo.setOnClickListener(null);
    viewCopyEvidNo = null;
    viewCopyEvidMd5.setOnClickListener(null);
    viewCopyEvidMd5 = null;
  }
}

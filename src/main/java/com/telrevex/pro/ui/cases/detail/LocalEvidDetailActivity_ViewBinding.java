/*
 * Binds LocalEvidDetailActivity's annotated fields to views found by id, routes their clicks to
 * its onClick and routes the thumbnail's long click to onLoongCLick. The constructor looks each
 * view up under the source view through Butter Knife's required-view helpers and keeps every
 * clickable view in a field so that unbind can detach its listeners. unbind clears the target's
 * fields and listeners and can run only once.
 */
package com.telrevex.pro.ui.cases.detail;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.pro.R;

import jacky.widget.ProgressWheel;

public class LocalEvidDetailActivity_ViewBinding implements Unbinder {
  /**
   * Held until unbind; null afterwards marks the binding as cleared.
   */
  private LocalEvidDetailActivity target;

  /**
   * Clickable views are kept only so unbind can remove their listeners.
   */
  private View viewEvidThumb;

  private View viewEvidRemark;

  private View viewEvidLocation;

  private View viewEvidType;

  private View viewCopyEvidName;

  private View viewCopyEvidNo;

  private View viewCopyEvidMd5;

  @UiThread
  public LocalEvidDetailActivity_ViewBinding(LocalEvidDetailActivity target) {
    // Uses the window's decor view as the root, so ids anywhere in the activity's content are
    // found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LocalEvidDetailActivity_ViewBinding(final LocalEvidDetailActivity target, View source) {
    this.target = target;

    View view;
    target.mTvName = Utils.findRequiredViewAsType(source, R.id.evid_name, "field 'mTvName'", TextView.class);
    target.mTvNo = Utils.findRequiredViewAsType(source, R.id.evid_no, "field 'mTvNo'", TextView.class);
    target.mTvMd5 = Utils.findRequiredViewAsType(source, R.id.evid_md5, "field 'mTvMd5'", TextView.class);
    // The thumbnail needs a field, a click and a long click, so it is looked up once and cast
    // separately.
    view = Utils.findRequiredView(source, R.id.evid_thumb, "field 'mTvThumb', method 'onClick', and method 'onLoongCLick'");
    target.mTvThumb = Utils.castView(view, R.id.evid_thumb, "field 'mTvThumb'", ImageView.class);
    viewEvidThumb = view;
    // DebouncingOnClickListener filters rapid repeat clicks before the target sees them.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        // The target's return decides whether the long click is consumed; onLoongCLick always
        // returns true.
        return target.onLoongCLick(p0);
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
    target.mTvOrgName = Utils.findRequiredViewAsType(source, R.id.org_name, "field 'mTvOrgName'", TextView.class);
    target.mTvCunTime = Utils.findRequiredViewAsType(source, R.id.evid_cun, "field 'mTvCunTime'", TextView.class);
    view = Utils.findRequiredView(source, R.id.evid_location, "field 'mVLocation' and method 'onClick'");
    // No cast is needed because the location field is a plain View.
    target.mVLocation = view;
    viewEvidLocation = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mDownProgressBar = Utils.findRequiredViewAsType(source, R.id.progress, "field 'mDownProgressBar'", ProgressWheel.class);
    target.mTvBelong = Utils.findRequiredViewAsType(source, R.id.evid_belong, "field 'mTvBelong'", TextView.class);
    target.mTvStatus = Utils.findRequiredViewAsType(source, R.id.evid_status, "field 'mTvStatus'", TextView.class);
    view = Utils.findRequiredView(source, R.id.evid_type, "field 'mEvidType' and method 'onClick'");
    target.mEvidType = Utils.castView(view, R.id.evid_type, "field 'mEvidType'", TextView.class);
    viewEvidType = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mEvidFileType = Utils.findRequiredViewAsType(source, R.id.evid_file_type, "field 'mEvidFileType'", TextView.class);
    target.mTvAddress = Utils.findRequiredViewAsType(source, R.id.evid_address, "field 'mTvAddress'", TextView.class);
    // The copy buttons have no field in the activity; only their listener is bound.
    view = Utils.findRequiredView(source, R.id.copy_evid_name, "method 'onClick'");
    viewCopyEvidName = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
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
    LocalEvidDetailActivity target = this.target;
    // A second call throws because the first one nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the activity's references into the view tree.
    target.mTvName = null;
    target.mTvNo = null;
    target.mTvMd5 = null;
    target.mTvThumb = null;
    target.mTvRemark = null;
    target.mTvTakeTime = null;
    target.mTvOrgName = null;
    target.mTvCunTime = null;
    target.mVLocation = null;
    target.mDownProgressBar = null;
    target.mTvBelong = null;
    target.mTvStatus = null;
    target.mEvidType = null;
    target.mEvidFileType = null;
    target.mTvAddress = null;

    // Listeners are removed so these views no longer call into the activity.
    viewEvidThumb.setOnClickListener(null);
    viewEvidThumb.setOnLongClickListener(null);
    viewEvidThumb = null;
    viewEvidRemark.setOnClickListener(null);
    viewEvidRemark = null;
    viewEvidLocation.setOnClickListener(null);
    viewEvidLocation = null;
    viewEvidType.setOnClickListener(null);
    viewEvidType = null;
    viewCopyEvidName.setOnClickListener(null);
    viewCopyEvidName = null;
    viewCopyEvidNo.setOnClickListener(null);
    viewCopyEvidNo = null;
    viewCopyEvidMd5.setOnClickListener(null);
    viewCopyEvidMd5 = null;
  }
}

/*
 * Connects InterviewAppointmentActivity's view fields and click handlers to the layout views by
 * id, and disconnects them in unbind. The three clickable views all route to the activity's single
 * onClick method, which switches on the view id.
 */
package com.telrevex.pro.ui.order;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.pro.R;

public class InterviewAppointmentActivity_ViewBinding implements Unbinder {
  private InterviewAppointmentActivity target;

  private View addView;

  private View interviewerView;

  private View interviewTimeView;

  @UiThread
  public InterviewAppointmentActivity_ViewBinding(InterviewAppointmentActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public InterviewAppointmentActivity_ViewBinding(final InterviewAppointmentActivity target,
      View source) {
    // Each required lookup throws if the id is missing from the layout, so a renamed or removed
    // view fails at bind time.
    this.target = target;

    View view;
    // add is both a field and a click target. It is looked up once and kept so its listener can be
    // removed in unbind().
    view = Utils.findRequiredView(source, R.id.add, "field 'mTvAdd' and method 'onClick'");
    target.mTvAdd = Utils.castView(view, R.id.add, "field 'mTvAdd'", TextView.class);
    addView = view;
    // The debouncing listener drops rapid repeated clicks, so a double tap on the add button does
    // not send two requests.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mNameTips = Utils.findRequiredView(source, R.id.name_tips, "field 'mNameTips'");
    target.mInterviewers = Utils.findRequiredViewAsType(source, R.id.interviewers, "field 'mInterviewers'", RecyclerView.class);
    target.mTimeTips = Utils.findRequiredViewAsType(source, R.id.time_tips, "field 'mTimeTips'", TextView.class);
    target.mEtInput = Utils.findRequiredViewAsType(source, R.id.et, "field 'mEtInput'", EditText.class);
    // The interviewer row has no field of its own, so only its click target is kept.
    view = Utils.findRequiredView(source, R.id.interviewer, "method 'onClick'");
    interviewerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.interview_time, "method 'onClick'");
    interviewTimeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * A second call throws because target is already null.
   */
  @Override
  @CallSuper
  public void unbind() {
    InterviewAppointmentActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvAdd = null;
    target.mNameTips = null;
    target.mInterviewers = null;
    target.mTimeTips = null;
    target.mEtInput = null;

    // Removes the listeners so the views no longer reference the activity after unbinding.
    addView.setOnClickListener(null);
    addView = null;
    interviewerView.setOnClickListener(null);
    interviewerView = null;
    interviewTimeView.setOnClickListener(null);
    interviewTimeView = null;
  }
}

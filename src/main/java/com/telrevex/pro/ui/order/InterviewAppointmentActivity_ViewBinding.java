package com.telrevex.pro.ui.order;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import b.b.i_2;
import b.b.w0;

import butterknife.Unbinder;

import c.c.b_2;
import c.c.e_2;

import com.telrevex.pro.R;

/**
 * Binds the activity's fields and sends clicks on add, interviewer and interview_time to onClick.
 */
public class InterviewAppointmentActivity_ViewBinding implements Unbinder {
  private InterviewAppointmentActivity target;

  private View addView;

  private View interviewerView;

  private View interviewTimeView;

  @w0
  public InterviewAppointmentActivity_ViewBinding(InterviewAppointmentActivity target) {
    // Ids are looked up under the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @w0
  public InterviewAppointmentActivity_ViewBinding(final InterviewAppointmentActivity target,
      View source) {
    this.target = target;

    View view;
    // add is both a field and a click target. It is looked up once and kept so its listener can be
    // removed in a().
    view = e_2.e(source, R.id.add, "field 'mTvAdd' and method 'onClick'");
    target.mTvAdd = e_2.c(view, R.id.add, "field 'mTvAdd'", TextView.class);
    addView = view;
    view.setOnClickListener(new b_2() {
      @Override
      public void a(View p0) {
        target.onClick(p0);
      }
    });
    target.mNameTips = e_2.e(source, R.id.name_tips, "field 'mNameTips'");
    target.mInterviewers = e_2.f(source, R.id.interviewers, "field 'mInterviewers'", RecyclerView.class);
    target.mTimeTips = e_2.f(source, R.id.time_tips, "field 'mTimeTips'", TextView.class);
    target.mEtInput = e_2.f(source, R.id.et, "field 'mEtInput'", EditText.class);
    view = e_2.e(source, R.id.interviewer, "method 'onClick'");
    interviewerView = view;
    view.setOnClickListener(new b_2() {
      @Override
      public void a(View p0) {
        target.onClick(p0);
      }
    });
    view = e_2.e(source, R.id.interview_time, "method 'onClick'");
    interviewTimeView = view;
    view.setOnClickListener(new b_2() {
      @Override
      public void a(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @i_2
  public void a() {
    InterviewAppointmentActivity target = this.target;
    // Calling this a second time throws. Afterwards the activity's bound view fields are null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvAdd = null;
    target.mNameTips = null;
    target.mInterviewers = null;
    target.mTimeTips = null;
    target.mEtInput = null;

    // Removing the listeners drops the click handlers' reference to the activity.
    addView.setOnClickListener(null);
    addView = null;
    interviewerView.setOnClickListener(null);
    interviewerView = null;
    interviewTimeView.setOnClickListener(null);
    interviewTimeView = null;
  }
}

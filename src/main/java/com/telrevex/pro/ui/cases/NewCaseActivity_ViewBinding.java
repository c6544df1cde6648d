package com.telrevex.pro.ui.cases;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import b.b.i_2;
import b.b.w0;

import butterknife.Unbinder;

import c.c.b_2;
import c.c.e_2;

import com.telrevex.pro.R;

public class NewCaseActivity_ViewBinding implements Unbinder {
  private NewCaseActivity target;

  private View caseTypeView;

  private View secondCaseTypeView;

  private View caseUrlView;

  private View nextButtonView;

  private View notaryNameView;

  @w0
  public NewCaseActivity_ViewBinding(NewCaseActivity target) {
    // Binds against the window's decor view, so all ids are looked up in the whole activity
    // layout.
    this(target, target.getWindow().getDecorView());
  }

  @w0
  public NewCaseActivity_ViewBinding(final NewCaseActivity target, View source) {
    this.target = target;

    View view;
    target.mCaseName = e_2.f(source, R.id.case_name, "field 'mCaseName'", EditText.class);
    // Each clickable view is looked up as a required view, then cast to the field's type. The
    // description string names the field and the handler it serves.
    view = e_2.e(source, R.id.case_type, "field 'mCaseType' and method 'onCLick'");
    target.mCaseType = e_2.c(view, R.id.case_type, "field 'mCaseType'", TextView.class);
    caseTypeView = view;
    view.setOnClickListener(new b_2() {
      @Override
      public void a(View p0) {
        target.onCLick(p0);
      }
    });
    view = e_2.e(source, R.id.second_case_type, "field 'mCaseSecondType' and method 'onCLick'");
    target.mCaseSecondType = e_2.c(view, R.id.second_case_type, "field 'mCaseSecondType'", TextView.class);
    secondCaseTypeView = view;
    view.setOnClickListener(new b_2() {
      @Override
      public void a(View p0) {
        target.onCLick(p0);
      }
    });
    // mCaseUrl is a plain View, so no cast is needed.
    view = e_2.e(source, R.id.case_url, "field 'mCaseUrl' and method 'onCLick'");
    target.mCaseUrl = view;
    caseUrlView = view;
    view.setOnClickListener(new b_2() {
      @Override
      public void a(View p0) {
        target.onCLick(p0);
      }
    });
    target.mCaseRemark = e_2.f(source, R.id.case_remark, "field 'mCaseRemark'", EditText.class);
    target.mOrgName = e_2.f(source, R.id.org_name, "field 'mOrgName'", TextView.class);
    view = e_2.e(source, R.id.btn_next, "field 'btnNext' and method 'onCLick'");
    target.btnNext = view;
    nextButtonView = view;
    view.setOnClickListener(new b_2() {
      @Override
      public void a(View p0) {
        target.onCLick(p0);
      }
    });
    // This id gets a click handler only. No field on the activity points to it.
    view = e_2.e(source, R.id.org_notary_name, "method 'onCLick'");
    notaryNameView = view;
    view.setOnClickListener(new b_2() {
      @Override
      public void a(View p0) {
        target.onCLick(p0);
      }
    });
  }

  @Override
  @i_2
  public void a() {
    NewCaseActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCaseName = null;
    target.mCaseType = null;
    target.mCaseSecondType = null;
    target.mCaseUrl = null;
    target.mCaseRemark = null;
    target.mOrgName = null;
    target.btnNext = null;

    caseTypeView.setOnClickListener(null);
    caseTypeView = null;
    secondCaseTypeView.setOnClickListener(null);
    secondCaseTypeView = null;
    caseUrlView.setOnClickListener(null);
    caseUrlView = null;
    nextButtonView.setOnClickListener(null);
    nextButtonView = null;
    notaryNameView.setOnClickListener(null);
    notaryNameView = null;
  }
}

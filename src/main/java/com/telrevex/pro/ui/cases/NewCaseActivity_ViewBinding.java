/*
 * Looks up NewCaseActivity's views by id, assigns them to its fields, and sends clicks on five
 * views to its onCLick handler. It keeps the clickable views in its own fields so unbind can
 * remove their listeners and clear every reference.
 */
package com.telrevex.pro.ui.cases;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.pro.R;

public class NewCaseActivity_ViewBinding implements Unbinder {
  private NewCaseActivity target;

  private View caseTypeView;

  private View secondCaseTypeView;

  private View caseUrlView;

  private View nextButtonView;

  private View notaryNameView;

  @UiThread
  public NewCaseActivity_ViewBinding(NewCaseActivity target) {
    // Uses the activity window's decor view as the root to search for ids.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public NewCaseActivity_ViewBinding(final NewCaseActivity target, View source) {
    this.target = target;

    View view;
    // The findRequired* helpers fail with an error naming the field when a view is missing or of
    // the wrong type.
    target.mCaseName = Utils.findRequiredViewAsType(source, R.id.case_name, "field 'mCaseName'", EditText.class);
    view = Utils.findRequiredView(source, R.id.case_type, "field 'mCaseType' and method 'onCLick'");
    target.mCaseType = Utils.castView(view, R.id.case_type, "field 'mCaseType'", TextView.class);
    caseTypeView = view;
    // DebouncingOnClickListener drops a second tap that comes before the first has been handled,
    // so onCLick does not run twice for one double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCLick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.second_case_type, "field 'mCaseSecondType' and method 'onCLick'");
    target.mCaseSecondType = Utils.castView(view, R.id.second_case_type, "field 'mCaseSecondType'", TextView.class);
    secondCaseTypeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCLick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.case_url, "field 'mCaseUrl' and method 'onCLick'");
    target.mCaseUrl = view;
    caseUrlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCLick(p0);
      }
    });
    target.mCaseRemark = Utils.findRequiredViewAsType(source, R.id.case_remark, "field 'mCaseRemark'", EditText.class);
    target.mOrgName = Utils.findRequiredViewAsType(source, R.id.org_name, "field 'mOrgName'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_next, "field 'btnNext' and method 'onCLick'");
    target.btnNext = view;
    nextButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCLick(p0);
      }
    });
    // This view is bound only for clicks; no activity field holds it.
    view = Utils.findRequiredView(source, R.id.org_notary_name, "method 'onCLick'");
    notaryNameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCLick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    NewCaseActivity target = this.target;
    // A second unbind throws instead of clearing the bindings twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCaseName = null;
    target.mCaseType = null;
    target.mCaseSecondType = null;
    target.mCaseUrl = null;
    target.mCaseRemark = null;
    target.mOrgName = null;
    target.btnNext = null;

    // Listeners are removed so the views no longer call into the activity after unbinding.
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

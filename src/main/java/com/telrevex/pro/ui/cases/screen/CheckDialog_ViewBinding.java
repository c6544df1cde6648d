/*
 * Fills the seven view fields of CheckDialog by looking each id up in a source view, and failing
 * when a required view is absent or of the wrong type. unbind sets those fields back to null.
 */
package com.telrevex.pro.ui.cases.screen;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telrevex.pro.R;

public class CheckDialog_ViewBinding implements Unbinder {
  private CheckDialog boundTarget;

  @UiThread
  public CheckDialog_ViewBinding(CheckDialog target) {
    // Uses the dialog window's decor view as the source, so the content view must be set first, as
    // CheckDialog.onCreate does before binding.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CheckDialog_ViewBinding(CheckDialog target, View source) {
    this.boundTarget = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mChecking = Utils.findRequiredView(source, R.id.checking, "field 'mChecking'");
    target.mCheckResult = Utils.findRequiredView(source, R.id.check_result, "field 'mCheckResult'");
    target.mCheckLogo = Utils.findRequiredViewAsType(source, R.id.check_logo, "field 'mCheckLogo'", ImageView.class);
    target.mCheckTitle = Utils.findRequiredViewAsType(source, R.id.check_title, "field 'mCheckTitle'", TextView.class);
    target.mCheckSubTitle = Utils.findRequiredViewAsType(source, R.id.check_subtitle, "field 'mCheckSubTitle'", TextView.class);
    target.mCheckReason = Utils.findRequiredViewAsType(source, R.id.check_reason, "field 'mCheckReason'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CheckDialog target = this.boundTarget;
    // A second unbind throws, because the first one cleared boundTarget.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.boundTarget = null;

    target.mRecyclerView = null;
    target.mChecking = null;
    target.mCheckResult = null;
    target.mCheckLogo = null;
    target.mCheckTitle = null;
    target.mCheckSubTitle = null;
    target.mCheckReason = null;
  }
}

/*
 * Wires SubAccountAddActivity's annotated fields and click handler. The one-argument constructor
 * searches the window's decor view, and the other searches a given root view; each required view
 * is assigned to the activity's public fields. The check icon and save button get debouncing click
 * listeners that both call onClick. unbind reverses all of this by nulling the fields and clearing
 * both listeners, and a second call throws.
 */
package com.telrevex.pro.ui.mine;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.pro.R;

import jacky.widget.EditTextClear;

public class SubAccountAddActivity_ViewBinding implements Unbinder {
  private SubAccountAddActivity target;

  /**
   * These are kept so unbind can detach the click listeners after the activity fields are nulled.
   */
  private View ivCheckView;
  private View btnSaveView;

  @UiThread
  public SubAccountAddActivity_ViewBinding(SubAccountAddActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SubAccountAddActivity_ViewBinding(final SubAccountAddActivity target, View source) {
    this.target = target;

    target.etAccount = Utils.findRequiredViewAsType(source, R.id.etAccount, "field 'etAccount'", EditTextClear.class);
    target.tvSuffix = Utils.findRequiredViewAsType(source, R.id.tvSuffix, "field 'tvSuffix'", TextView.class);
    target.etName = Utils.findRequiredViewAsType(source, R.id.etName, "field 'etName'", EditTextClear.class);
    target.etMobile = Utils.findRequiredViewAsType(source, R.id.etMobile, "field 'etMobile'", EditTextClear.class);
    View view;
    // findRequiredView fails with this description if the id is missing from the source. It names
    // both the field and the method that depend on that view.
    view = Utils.findRequiredView(source, R.id.ivCheck, "field 'ivCheck' and method 'onClick'");
    target.ivCheck = Utils.castView(view, R.id.ivCheck, "field 'ivCheck'", ImageView.class);
    ivCheckView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnSave, "field 'btnSave' and method 'onClick'");
    target.btnSave = Utils.castView(view, R.id.btnSave, "field 'btnSave'", Button.class);
    btnSaveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SubAccountAddActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields makes any later unbind hit the guard above.
    this.target = null;

    target.etAccount = null;
    target.tvSuffix = null;
    target.etName = null;
    target.etMobile = null;
    target.ivCheck = null;
    target.btnSave = null;

    ivCheckView.setOnClickListener(null);
    ivCheckView = null;
    btnSaveView.setOnClickListener(null);
    btnSaveView = null;
  }
}

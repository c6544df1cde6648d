/*
 * Binds ChangePswActivity's three password fields and its button to the layout, and sends button
 * taps to the activity's onClick through a debouncing listener. The button view is kept so unbind
 * can remove that listener after clearing the fields; calling unbind twice throws.
 */
package com.telrevex.pro.ui.mine;

import android.view.View;
import android.widget.Button;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.pro.R;

import jacky.widget.EditTextClear;

public class ChangePswActivity_ViewBinding implements Unbinder {
  private ChangePswActivity target;

  private View viewBtnChangePsw;

  @UiThread
  public ChangePswActivity_ViewBinding(ChangePswActivity target) {
    // Uses the activity's decor view as the root for the lookups.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ChangePswActivity_ViewBinding(final ChangePswActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup fails at once if the id is absent or the view is of another type, so a layout
    // mismatch surfaces at binding rather than later.
    target.etCurrPsw = Utils.findRequiredViewAsType(source, R.id.etCurrPsw, "field 'etCurrPsw'", EditTextClear.class);
    target.etNewPsw = Utils.findRequiredViewAsType(source, R.id.etNewPsw, "field 'etNewPsw'", EditTextClear.class);
    target.etPswCheck = Utils.findRequiredViewAsType(source, R.id.etPswCheck, "field 'etPswCheck'", EditTextClear.class);
    view = Utils.findRequiredView(source, R.id.btnChangePsw, "field 'btnChangePsw' and method 'onClick'");
    target.btnChangePsw = Utils.castView(view, R.id.btnChangePsw, "field 'btnChangePsw'", Button.class);
    viewBtnChangePsw = view;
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
    ChangePswActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etCurrPsw = null;
    target.etNewPsw = null;
    target.etPswCheck = null;
    target.btnChangePsw = null;

    // Removing the listener drops the view's reference back to the activity.
    viewBtnChangePsw.setOnClickListener(null);
    viewBtnChangePsw = null;
  }
}

/*
 * Binds the three labels, the code field and the two buttons of ForgetPswOtherForCodeActivity, and
 * points both button clicks at the same onClick, which switches on the view id. The two clickable
 * views are kept here so that unbind can remove their listeners after nulling the activity's
 * fields. A second unbind throws.
 */
package com.telrevex.pro.ui.login;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.pro.R;

import jacky.widget.CountdownButton;

public class ForgetPswOtherForCodeActivity_ViewBinding implements Unbinder {
  private ForgetPswOtherForCodeActivity target;

  /**
   * Kept only so unbind can detach this view's listener.
   */
  private View btnCodeView;

  private View btnNextView;

  @UiThread
  public ForgetPswOtherForCodeActivity_ViewBinding(ForgetPswOtherForCodeActivity target) {
    // Looks the ids up from the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ForgetPswOtherForCodeActivity_ViewBinding(final ForgetPswOtherForCodeActivity target,
      View source) {
    this.target = target;

    View view;
    target.tips = Utils.findRequiredViewAsType(source, R.id.tips, "field 'tips'", TextView.class);
    target.accountTips = Utils.findRequiredViewAsType(source, R.id.accountTips, "field 'accountTips'", TextView.class);
    target.account = Utils.findRequiredViewAsType(source, R.id.account, "field 'account'", TextView.class);
    target.etCode = Utils.findRequiredViewAsType(source, R.id.etCode, "field 'etCode'", EditText.class);
    // Found once and used both as the btnCode field and as the click source. castView throws if
    // the view is not a CountdownButton.
    view = Utils.findRequiredView(source, R.id.btnCode, "field 'btnCode' and method 'onClick'");
    target.btnCode = Utils.castView(view, R.id.btnCode, "field 'btnCode'", CountdownButton.class);
    btnCodeView = view;
    // Debounced, so a quick double tap does not start two sends.
    btnCodeView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnNext, "field 'btnNext' and method 'onClick'");
    target.btnNext = Utils.castView(view, R.id.btnNext, "field 'btnNext'", Button.class);
    btnNextView = view;
    // Each button gets its own listener, but both forward to onClick, so its switch must handle
    // every id bound here.
    btnNextView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ForgetPswOtherForCodeActivity target = this.target;
    // Throws if bindings were already cleared, since target is then null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tips = null;
    target.accountTips = null;
    target.account = null;
    target.etCode = null;
    target.btnCode = null;
    target.btnNext = null;

    // Removing the listeners releases the activity from the views' click handlers.
    btnCodeView.setOnClickListener(null);
    btnCodeView = null;
    btnNextView.setOnClickListener(null);
    btnNextView = null;
  }
}

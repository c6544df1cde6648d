/*
 * Binds the account field and the captcha widget of ForgetPswOtherActivity, sends btnNext clicks
 * to its onClick, and reverses both in unbind. The button is not stored on the activity. It is
 * held here only so that its listener can be removed.
 */
package com.telrevex.pro.ui.login;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.pro.R;

import jacky.widget.ImageCodeView;

public class ForgetPswOtherActivity_ViewBinding implements Unbinder {
  private ForgetPswOtherActivity target;

  private View btnNextView;

  @UiThread
  public ForgetPswOtherActivity_ViewBinding(ForgetPswOtherActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ForgetPswOtherActivity_ViewBinding(final ForgetPswOtherActivity target, View source) {
    this.target = target;

    View view;
    target.etAccount = Utils.findRequiredViewAsType(source, R.id.etAccount, "field 'etAccount'", EditText.class);
    target.imageCodeView = Utils.findRequiredViewAsType(source, R.id.imageCodeView, "field 'imageCodeView'", ImageCodeView.class);
    // Only the click is bound for btnNext, so the view is not cast. The reference exists solely
    // for unbind.
    view = Utils.findRequiredView(source, R.id.btnNext, "method 'onClick'");
    btnNextView = view;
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
    ForgetPswOtherActivity target = this.target;
    // A second unbind finds target already null and throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etAccount = null;
    target.imageCodeView = null;

    btnNextView.setOnClickListener(null);
    btnNextView = null;
  }
}

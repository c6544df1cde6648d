/*
 * Connects ForgetPswOtherForChangedActivity to its layout. The two password fields, the two tip
 * labels and btnNext are assigned to the activity's fields, and btnNext clicks go to its onClick.
 * unbind nulls those fields and detaches the listener, and it may run only once.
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

public class ForgetPswOtherForChangedActivity_ViewBinding implements Unbinder {
  private ForgetPswOtherForChangedActivity target;

  private View btnNextView;

  @UiThread
  public ForgetPswOtherForChangedActivity_ViewBinding(ForgetPswOtherForChangedActivity target) {
    // With the decor view as root, the ids are looked up across the whole window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ForgetPswOtherForChangedActivity_ViewBinding(final ForgetPswOtherForChangedActivity target, View source) {
    this.target = target;

    View view;
    target.etPwd = Utils.findRequiredViewAsType(source, R.id.etPwd, "field 'etPwd'", EditText.class);
    target.etConfirm = Utils.findRequiredViewAsType(source, R.id.etConfirm, "field 'etConfirm'", EditText.class);
    target.tip1 = Utils.findRequiredViewAsType(source, R.id.tip1, "field 'tip1'", TextView.class);
    target.tip2 = Utils.findRequiredViewAsType(source, R.id.tip2, "field 'tip2'", TextView.class);
    // One lookup yields both the btnNext field and the click target, and castView throws if the
    // view is not a Button.
    view = Utils.findRequiredView(source, R.id.btnNext, "field 'btnNext' and method 'onClick'");
    target.btnNext = Utils.castView(view, R.id.btnNext, "field 'btnNext'", Button.class);
    btnNextView = view;
    // Debounced, so a fast double tap reaches onClick once, alongside onClick's own disabling of
    // the button.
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
    ForgetPswOtherForChangedActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling this.target first makes any repeat call fail the check above.
    this.target = null;

    target.etPwd = null;
    target.etConfirm = null;
    target.tip1 = null;
    target.tip2 = null;
    target.btnNext = null;

    btnNextView.setOnClickListener(null);
    btnNextView = null;
  }
}

/*
 * Connects ActivationAccountActivity's @BindView fields and @OnClick method to the views under a
 * given root. The constructor looks up each view by id and fails if one is missing or has the
 * wrong type. It also attaches debounced click listeners to the two buttons, which forward to
 * target.onClick. unbind undoes all of this: it nulls every bound field, removes both listeners
 * and drops the target, and it can succeed only once.
 */
package com.telrevex.pro.ui.login;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.pro.R;

import jacky.widget.CountdownButton;
import jacky.widget.EditTextClear;
import jacky.widget.ImageCodeView;

public class ActivationAccountActivity_ViewBinding implements Unbinder {
  private ActivationAccountActivity target;

  private View btnCodeView;
  private View btnActivateView;

  @UiThread
  public ActivationAccountActivity_ViewBinding(ActivationAccountActivity target) {
    // Uses the window's decor view as the root, so the activity's content view must already be set
    // when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ActivationAccountActivity_ViewBinding(final ActivationAccountActivity target, View source) {
    this.target = target;

    target.tvHint = Utils.findRequiredViewAsType(source, R.id.tvActivationTips, "field 'tvHint'", TextView.class);
    target.etCode = Utils.findRequiredViewAsType(source, R.id.etCode, "field 'etCode'", EditTextClear.class);
    target.etPsw = Utils.findRequiredViewAsType(source, R.id.etPsw, "field 'etPsw'", EditTextClear.class);
    target.etPswCheck = Utils.findRequiredViewAsType(source, R.id.etPswCheck, "field 'etPswCheck'", EditTextClear.class);
    View view = Utils.findRequiredView(source, R.id.btnCode, "field 'btnCode' and method 'onClick'");
    target.btnCode = Utils.castView(view, R.id.btnCode, "field 'btnCode'", CountdownButton.class);
    // The button views are kept in fields only so that unbind can remove their listeners later.
    btnCodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnActivate, "field 'btnActivate' and method 'onClick'");
    target.btnActivate = Utils.castView(view, R.id.btnActivate, "field 'btnActivate'", Button.class);
    btnActivateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.imageCodeView = Utils.findRequiredViewAsType(source, R.id.imageCodeView, "field 'imageCodeView'", ImageCodeView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ActivationAccountActivity target = this.target;
    // target becomes null on the first unbind, so a second call throws here instead of clearing
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvHint = null;
    target.etCode = null;
    target.etPsw = null;
    target.etPswCheck = null;
    target.btnCode = null;
    target.btnActivate = null;
    target.imageCodeView = null;

    btnCodeView.setOnClickListener(null);
    btnCodeView = null;
    btnActivateView.setOnClickListener(null);
    btnActivateView = null;
  }
}

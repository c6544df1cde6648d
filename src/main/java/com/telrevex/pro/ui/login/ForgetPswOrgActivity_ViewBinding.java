/*
 * Wires the views of the ForgetPswOrgActivity layout into the activity's fields and sends the two
 * button clicks to its onClick, then undoes both in unbind. The constructor looks up each view by
 * id under a source view and fails at once if one is missing or has the wrong type. It keeps the
 * two clickable views itself so unbind can detach their listeners. unbind may run only once, and a
 * second call throws.
 */
package com.telrevex.pro.ui.login;

import android.view.View;
import android.widget.Button;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.pro.R;

import jacky.widget.CountdownButton;
import jacky.widget.EditTextClear;
import jacky.widget.ImageCodeView;

public class ForgetPswOrgActivity_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared in unbind, so null here means the bindings are already
   * released.
   */
  private ForgetPswOrgActivity target;

  /**
   * Held apart from target.btnCode because the listener is removed only after the activity's field
   * has been nulled.
   */
  private View btnCodeView;

  private View btnForgetPswView;

  @UiThread
  public ForgetPswOrgActivity_ViewBinding(ForgetPswOrgActivity target) {
    // Uses the window's decor view as the search root, so every bound id must be somewhere in the
    // activity's view tree.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ForgetPswOrgActivity_ViewBinding(final ForgetPswOrgActivity target, View source) {
    this.target = target;

    View view;
    target.etAccount = Utils.findRequiredViewAsType(source, R.id.etAccount, "field 'etAccount'", EditTextClear.class);
    target.etPhone = Utils.findRequiredViewAsType(source, R.id.etPhone, "field 'etPhone'", EditTextClear.class);
    target.etCode = Utils.findRequiredViewAsType(source, R.id.etCode, "field 'etCode'", EditTextClear.class);
    target.etPsw = Utils.findRequiredViewAsType(source, R.id.etPsw, "field 'etPsw'", EditTextClear.class);
    target.etPswCheck = Utils.findRequiredViewAsType(source, R.id.etPswCheck, "field 'etPswCheck'", EditTextClear.class);
    // Fetched once as a plain View so that the same lookup serves both the typed field and the
    // click listener.
    view = Utils.findRequiredView(source, R.id.btnCode, "field 'btnCode' and method 'onClick'");
    target.btnCode = Utils.castView(view, R.id.btnCode, "field 'btnCode'", CountdownButton.class);
    btnCodeView = view;
    // The debouncing listener ignores a click that follows another before the main thread has
    // handled the first, so a double tap does not run onClick twice.
    btnCodeView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnForgetPsw, "field 'btnForgetPsw' and method 'onClick'");
    target.btnForgetPsw = Utils.castView(view, R.id.btnForgetPsw, "field 'btnForgetPsw'", Button.class);
    btnForgetPswView = view;
    btnForgetPswView.setOnClickListener(new DebouncingOnClickListener() {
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
    ForgetPswOrgActivity target = this.target;
    // Reads target into a local first so the fields can still be cleared after this.target is set
    // to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etAccount = null;
    target.etPhone = null;
    target.etCode = null;
    target.etPsw = null;
    target.etPswCheck = null;
    target.btnCode = null;
    target.btnForgetPsw = null;
    target.imageCodeView = null;

    // Detaching the listeners drops the anonymous classes' hold on the activity, which the views
    // would otherwise keep reachable.
    btnCodeView.setOnClickListener(null);
    btnCodeView = null;
    btnForgetPswView.setOnClickListener(null);
    btnForgetPswView = null;
  }
}

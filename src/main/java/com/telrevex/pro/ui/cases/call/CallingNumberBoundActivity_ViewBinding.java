/*
 * Binds CallingNumberBoundActivity's two input fields and two buttons from a root view, and sends
 * clicks on both buttons to the activity's single onClick. It keeps the two clicked views so
 * unbind can detach their listeners. The one-argument constructor uses the window's decor view as
 * that root. unbind clears the activity's fields and the listeners, and may be called only once.
 */
package com.telrevex.pro.ui.cases.call;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.pro.R;

import jacky.widget.CountdownButton;

public class CallingNumberBoundActivity_ViewBinding implements Unbinder {
  private CallingNumberBoundActivity target;

  /**
   * Kept only so unbind can remove the click listener set below; the activity's btnCodeSend field
   * holds the same view.
   */
  private View sendCodeButtonView;

  private View bindButtonView;

  @UiThread
  public CallingNumberBoundActivity_ViewBinding(CallingNumberBoundActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CallingNumberBoundActivity_ViewBinding(final CallingNumberBoundActivity target,
      View source) {
    this.target = target;

    View view;
    target.etInput = Utils.findRequiredViewAsType(source, R.id.et_input, "field 'etInput'", EditText.class);
    target.etCode = Utils.findRequiredViewAsType(source, R.id.et_code, "field 'etCode'", EditText.class);
    // findRequiredView throws with this description if the id is absent, so a layout without
    // btnSendCode fails here instead of leaving a null field.
    view = Utils.findRequiredView(source, R.id.btnSendCode, "field 'btnCodeSend' and method 'onClick'");
    target.btnCodeSend = Utils.castView(view, R.id.btnSendCode, "field 'btnCodeSend'", CountdownButton.class);
    sendCodeButtonView = view;
    // DebouncingOnClickListener ignores rapid repeat clicks, so a double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn, "field 'btn' and method 'onClick'");
    target.btn = Utils.castView(view, R.id.btn, "field 'btn'", Button.class);
    bindButtonView = view;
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
    CallingNumberBoundActivity target = this.target;
    // target is nulled right after this check, so a second unbind call throws instead of clearing
    // the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etInput = null;
    target.etCode = null;
    target.btnCodeSend = null;
    target.btn = null;

    sendCodeButtonView.setOnClickListener(null);
    sendCodeButtonView = null;
    bindButtonView.setOnClickListener(null);
    bindButtonView = null;
  }
}

/*
 * Connects PersonalCheckActivity to its layout. It looks up the four views by id, assigns them to
 * the activity's fields, and sends clicks on both buttons to the activity's onClick. unbind()
 * reverses this: it nulls the fields, detaches the listeners, and throws if called a second time.
 */
package com.telrevex.pro.ui.real;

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

public class PersonalCheckActivity_ViewBinding implements Unbinder {
  private PersonalCheckActivity target;

  private View btnSecondStepView;
  private View btnCodeView;

  @UiThread
  public PersonalCheckActivity_ViewBinding(PersonalCheckActivity target) {
    // Uses the window's decor view as the root, so every id is looked up in the whole window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PersonalCheckActivity_ViewBinding(final PersonalCheckActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType fails with the given description if the id is missing or the view has
    // the wrong type.
    target.tvCheckTips = Utils.findRequiredViewAsType(source, R.id.tvCheckTips, "field 'tvCheckTips'", TextView.class);
    target.etCode = Utils.findRequiredViewAsType(source, R.id.etCode, "field 'etCode'", EditTextClear.class);
    View view;
    target.btnSecondStep = Utils.castView(view = Utils.findRequiredView(source, R.id.btnSecondStep, "field 'btnSecondStep' and method 'onClick'"), R.id.btnSecondStep, "field 'btnSecondStep'", Button.class);
    // The button views are kept so that unbind can detach their listeners.
    btnSecondStepView = view;
    // DebouncingOnClickListener collapses rapid repeated clicks into one call to onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.btnCode = Utils.castView(view = Utils.findRequiredView(source, R.id.btnCode, "field 'btnCode' and method 'onClick'"), R.id.btnCode, "field 'btnCode'", CountdownButton.class);
    btnCodeView = view;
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
    PersonalCheckActivity target = this.target;
    // target is nulled before clearing, so a second unbind finds it null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvCheckTips = null;
    target.etCode = null;
    target.btnSecondStep = null;
    target.btnCode = null;

    btnSecondStepView.setOnClickListener(null);
    btnSecondStepView = null;
    btnCodeView.setOnClickListener(null);
    btnCodeView = null;
  }
}

/*
 * Binds PersonSignActivity's signature view, hint views and save text to the layout, and routes
 * taps on save and clear to the activity's onClick. The clear view has no field, only a listener,
 * so it is kept solely for unbind. Unbind clears the five fields and detaches both listeners; a
 * second unbind throws.
 */
package com.telrevex.pro.ui.mine;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.pro.R;

import jacky.widget.SignatureView;

public class PersonSignActivity_ViewBinding implements Unbinder {
  private PersonSignActivity target;

  private View viewClear;

  private View viewSave;

  @UiThread
  public PersonSignActivity_ViewBinding(PersonSignActivity target) {
    // The activity's decor view is the root for every lookup.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PersonSignActivity_ViewBinding(final PersonSignActivity target, View source) {
    this.target = target;

    View view;
    target.mSignView = Utils.findRequiredViewAsType(source, R.id.ivSignature, "field 'mSignView'", SignatureView.class);
    // The hint views are bound as plain View, so no type cast is checked for them.
    target.hintText = Utils.findRequiredView(source, R.id.hint_text, "field 'hintText'");
    target.hintText2 = Utils.findRequiredView(source, R.id.hint_text2, "field 'hintText2'");
    view = Utils.findRequiredView(source, R.id.save, "field 'tvSave' and method 'onClick'");
    target.tvSave = Utils.castView(view, R.id.save, "field 'tvSave'", TextView.class);
    viewSave = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.hintSign = Utils.findRequiredViewAsType(source, R.id.hint_sign, "field 'hintSign'", ImageView.class);
    // Clear is bound for its click only, so its description names just the method, for the error
    // message if the view is missing.
    view = Utils.findRequiredView(source, R.id.clear, "method 'onClick'");
    viewClear = view;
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
    PersonSignActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSignView = null;
    target.hintText = null;
    target.hintText2 = null;
    target.tvSave = null;
    target.hintSign = null;

    // Detaching both listeners drops the views' references back to the activity.
    viewSave.setOnClickListener(null);
    viewSave = null;
    viewClear.setOnClickListener(null);
    viewClear = null;
  }
}

/*
 * Connects ChangeContactActivity's annotated fields to the views of its layout and routes taps on
 * the code and save buttons to its onClick. The constructor looks up every view under the root and
 * fails at once if one is missing or of the wrong type. It keeps the two clickable views so unbind
 * can detach their listeners and clear every field.
 */
package com.telrevex.pro.ui.mine;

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

public class ChangeContactActivity_ViewBinding implements Unbinder {
  private ChangeContactActivity target;

  private View viewBtnCode;

  private View viewBtnSave;

  @UiThread
  public ChangeContactActivity_ViewBinding(ChangeContactActivity target) {
    // With only the activity given, its window's decor view serves as the root for all lookups.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ChangeContactActivity_ViewBinding(final ChangeContactActivity target, View source) {
    this.target = target;

    View view;
    target.tvAccount = Utils.findRequiredViewAsType(source, R.id.tvAccount, "field 'tvAccount'", TextView.class);
    target.etPsw = Utils.findRequiredViewAsType(source, R.id.etPsw, "field 'etPsw'", EditTextClear.class);
    target.etName = Utils.findRequiredViewAsType(source, R.id.etName, "field 'etName'", EditTextClear.class);
    target.etMobile = Utils.findRequiredViewAsType(source, R.id.etMobile, "field 'etMobile'", EditTextClear.class);
    target.etCode = Utils.findRequiredViewAsType(source, R.id.etCode, "field 'etCode'", EditTextClear.class);
    // The button is looked up once as a plain View, then cast to the field type, so the same
    // reference is both stored and given the listener.
    view = Utils.findRequiredView(source, R.id.btnCode, "field 'btnCode' and method 'onClick'");
    target.btnCode = Utils.castView(view, R.id.btnCode, "field 'btnCode'", CountdownButton.class);
    viewBtnCode = view;
    // Butter Knife's debouncing listener drops rapid repeated clicks. Both buttons call the same
    // onClick, which tells them apart by id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnSave, "field 'btnSave' and method 'onClick'");
    target.btnSave = Utils.castView(view, R.id.btnSave, "field 'btnSave'", Button.class);
    viewBtnSave = view;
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
    ChangeContactActivity target = this.target;
    // A second unbind throws rather than silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvAccount = null;
    target.etPsw = null;
    target.etName = null;
    target.etMobile = null;
    target.etCode = null;
    target.btnCode = null;
    target.btnSave = null;
    target.imageCodeView = null;

    // Listeners are removed so the views no longer hold a reference back to the activity.
    viewBtnCode.setOnClickListener(null);
    viewBtnCode = null;
    viewBtnSave.setOnClickListener(null);
    viewBtnSave = null;
  }
}

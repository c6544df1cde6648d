/*
 * Binds the terminate-case screen's views to SubmitTerminalActivity fields and sends taps on the
 * two reason views and the submit layout to its onClick. tvFailed and tvOther are both stored in
 * fields and given click listeners, while the submit layout only has a listener. unbind clears the
 * fields, removes the listeners and may run only once.
 */
package com.telrevex.pro.ui.cases;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.pro.R;

public class SubmitTerminalActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind, which also makes it the guard against a second unbind.
   */
  private SubmitTerminalActivity target;

  private View viewTvFailed;

  private View viewTvOther;

  private View viewLayoutSubmit;

  /**
   * Uses the activity's decor view as the root, so every id in the window can be found.
   */
  @UiThread
  public SubmitTerminalActivity_ViewBinding(SubmitTerminalActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SubmitTerminalActivity_ViewBinding(final SubmitTerminalActivity target, View source) {
    this.target = target;

    View view;
    // The view is found once and used twice: castView checks its type for the field, and the same
    // instance gets the click listener.
    view = Utils.findRequiredView(source, R.id.tvFailed, "field 'tvFailed' and method 'onClick'");
    target.tvFailed = Utils.castView(view, R.id.tvFailed, "field 'tvFailed'", TextView.class);
    viewTvFailed = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvOther, "field 'tvOther' and method 'onClick'");
    target.tvOther = Utils.castView(view, R.id.tvOther, "field 'tvOther'", TextView.class);
    viewTvOther = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The note field is looked up by type only and gets no listener.
    target.edit = Utils.findRequiredViewAsType(source, R.id.edit, "field 'edit'", EditText.class);
    // The submit layout has no field, so its view is held only in viewLayoutSubmit for unbind.
    view = Utils.findRequiredView(source, R.id.layout_submit, "method 'onClick'");
    viewLayoutSubmit = view;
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
    SubmitTerminalActivity target = this.target;
    // Throws on a repeat call, so this binding can be unbound only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvFailed = null;
    target.tvOther = null;
    target.edit = null;

    // Detaching the debouncing listeners breaks their reference to the activity through the final
    // target they captured.
    viewTvFailed.setOnClickListener(null);
    viewTvFailed = null;
    viewTvOther.setOnClickListener(null);
    viewTvOther = null;
    viewLayoutSubmit.setOnClickListener(null);
    viewLayoutSubmit = null;
  }
}

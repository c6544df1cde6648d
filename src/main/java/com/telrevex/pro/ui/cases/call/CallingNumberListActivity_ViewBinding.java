/*
 * Binds recycler_view into CallingNumberListActivity and sends clicks on layout_add_calling_number
 * to its onClick, keeping that view so unbind can remove the listener. The single-argument
 * constructor binds against the window's decor view. unbind nulls the field and the listener, and
 * throws if called a second time.
 */
package com.telrevex.pro.ui.cases.call;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.pro.R;

public class CallingNumberListActivity_ViewBinding implements Unbinder {
  private CallingNumberListActivity target;

  private View addNumberView;

  @UiThread
  public CallingNumberListActivity_ViewBinding(CallingNumberListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CallingNumberListActivity_ViewBinding(final CallingNumberListActivity target,
      View source) {
    this.target = target;

    View view;
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    // The description names only the method because no activity field holds this view; a missing
    // id fails here.
    view = Utils.findRequiredView(source, R.id.layout_add_calling_number, "method 'onClick'");
    addNumberView = view;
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
    CallingNumberListActivity target = this.target;
    // Checked before nulling target, so a repeated unbind throws instead of touching the cleared
    // views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;

    addNumberView.setOnClickListener(null);
    addNumberView = null;
  }
}

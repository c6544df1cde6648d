/*
 * Connects ToolFragment's view fields to the views in its layout by id, forwards clicks on the
 * hint text to its onClick, and clears all of these references again on unbind.
 */
package com.telrevex.pro.ui.main;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.pro.R;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

public class ToolFragment_ViewBinding implements Unbinder {
  private ToolFragment target;

  /**
   * Kept so unbind can detach the click listener from the hint view after the target's fields are
   * cleared.
   */
  private View viewHintText;

  @UiThread
  public ToolFragment_ViewBinding(final ToolFragment target, View source) {
    this.target = target;

    View view;
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh, "field 'refreshLayout'", TwinklingRefreshLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.hint_text, "field 'hintText' and method 'onClick'");
    target.hintText = Utils.castView(view, R.id.hint_text, "field 'hintText'", TextView.class);
    viewHintText = view;
    // The debouncing listener suppresses rapid repeated taps, so a quick double tap on the hint
    // calls onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.vgOut = Utils.findRequiredViewAsType(source, R.id.tv_view, "field 'vgOut'", ViewGroup.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ToolFragment target = this.target;
    // A second unbind throws, since the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.refreshLayout = null;
    target.recyclerView = null;
    target.hintText = null;
    target.vgOut = null;

    viewHintText.setOnClickListener(null);
    viewHintText = null;
  }
}

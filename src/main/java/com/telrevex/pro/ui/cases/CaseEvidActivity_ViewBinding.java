/*
 * Binds CaseEvidActivity's tab layout and selector view by id, looked up in the given root view,
 * and routes clicks on the selector through a DebouncingOnClickListener to the activity's onClick.
 * unbind clears these fields and the listener.
 */
package com.telrevex.pro.ui.cases;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.pro.R;

import jacky.widget.TextTabLayout;

public class CaseEvidActivity_ViewBinding implements Unbinder {
  private CaseEvidActivity target;

  private View selectTabView;

  @UiThread
  public CaseEvidActivity_ViewBinding(CaseEvidActivity target) {
    // With no root given, the window's decor view is searched.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CaseEvidActivity_ViewBinding(final CaseEvidActivity target, View source) {
    this.target = target;

    target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.tablayout, "field 'mTabLayout'", TextTabLayout.class);
    View view;
    view = Utils.findRequiredView(source, R.id.select_tab, "field 'mSelectTab' and method 'onClick'");
    target.mSelectTab = view;
    selectTabView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    CaseEvidActivity target = this.target;
    // A second unbind throws, because the target is cleared on the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTabLayout = null;
    target.mSelectTab = null;

    // Removing the listener drops its reference to the activity.
    selectTabView.setOnClickListener(null);
    selectTabView = null;
  }
}

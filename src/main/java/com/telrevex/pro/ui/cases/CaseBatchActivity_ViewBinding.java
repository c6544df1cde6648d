/*
 * Binds CaseBatchActivity's tab layout and view pager fields to views found by id, either in an
 * explicit source view or, through the one-argument constructor, in the window's decor view.
 * unbind clears both fields and throws if called a second time.
 */
package com.telrevex.pro.ui.cases;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telrevex.pro.R;
import com.google.android.material.tabs.TabLayout;

public class CaseBatchActivity_ViewBinding implements Unbinder {
  private CaseBatchActivity target;

  @UiThread
  public CaseBatchActivity_ViewBinding(CaseBatchActivity target) {
    // The decor view is the window's root, so the lookup covers the activity's whole content.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CaseBatchActivity_ViewBinding(CaseBatchActivity target, View source) {
    this.target = target;

    target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.tablayout, "field 'mTabLayout'", TabLayout.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'mViewPager'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CaseBatchActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTabLayout = null;
    target.mViewPager = null;
  }
}

/*
 * Connects the views of a SecondFragment layout to the fragment's fields and later clears them.
 * The constructor looks up each view by id in the given root and assigns it to the matching target
 * field. unbind sets the same fields back to null so the fragment no longer holds the views.
 */
package com.telrevex.pro.ui.main;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.telrevex.pro.R;

import jacky.widget.SimpleGridLayout;

public class SecondFragment_ViewBinding implements Unbinder {
  private SecondFragment target;

  @UiThread
  public SecondFragment_ViewBinding(SecondFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from the layout, and the typed lookups also throw if
    // the view is of another class, so a layout change shows up at bind time.
    target.statisticsContainer = Utils.findRequiredView(source, R.id.statisticsContainer, "field 'statisticsContainer'");
    target.shouliView = Utils.findRequiredViewAsType(source, R.id.button1, "field 'shouliView'", TextView.class);
    target.chuzhengView = Utils.findRequiredViewAsType(source, R.id.button2, "field 'chuzhengView'", TextView.class);
    target.guidangView = Utils.findRequiredViewAsType(source, R.id.button3, "field 'guidangView'", TextView.class);
    target.menuLayout = Utils.findRequiredViewAsType(source, R.id.menuLayout, "field 'menuLayout'", SimpleGridLayout.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh, "field 'refreshLayout'", TwinklingRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SecondFragment target = this.target;
    // A second unbind call throws, because the first one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.statisticsContainer = null;
    target.shouliView = null;
    target.chuzhengView = null;
    target.guidangView = null;
    target.menuLayout = null;
    target.refreshLayout = null;
  }
}

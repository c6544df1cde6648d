/*
 * Binds a WebBuyEvidFragment's refresh layout and expandable list from its root view into the
 * fragment's fields, and clears them in unbind. No listeners are bound, so unbind only nulls
 * fields. Calling unbind a second time throws.
 */
package com.telrevex.pro.ui.cases;

import android.view.View;
import android.widget.ExpandableListView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import com.telrevex.pro.R;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

public class WebBuyEvidFragment_ViewBinding implements Unbinder {
  private WebBuyEvidFragment target;

  /**
   * The source is the fragment's inflated root, and both ids must be present in it with the stated
   * types.
   */
  @UiThread
  public WebBuyEvidFragment_ViewBinding(WebBuyEvidFragment target, View source) {
    this.target = target;

    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'mRefreshLayout'", TwinklingRefreshLayout.class);
    target.mListView = Utils.findRequiredViewAsType(source, R.id.expand_list_view, "field 'mListView'", ExpandableListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WebBuyEvidFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRefreshLayout = null;
    target.mListView = null;
  }
}

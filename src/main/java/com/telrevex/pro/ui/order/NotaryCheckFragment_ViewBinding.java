/*
 * Connects NotaryCheckFragment's four view fields and its query and message buttons to views found
 * under the given root, and undoes this in unbind. Each button gets a debouncing listener that
 * forwards to the fragment's single onClick, which tells the two buttons apart by view id. The
 * fragment's view fields hold views only between this constructor and unbind.
 */
package com.telrevex.pro.ui.order;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.pro.R;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import jacky.widget.SearchLayout;

public class NotaryCheckFragment_ViewBinding implements Unbinder {
  private NotaryCheckFragment target;

  private View viewBtnQuery;

  private View viewBtnMsg;

  /**
   * Each lookup requires the view to exist and, for the fields, to have the stated type. The
   * description string names the field or method in the error raised when it is missing.
   */
  @UiThread
  public NotaryCheckFragment_ViewBinding(final NotaryCheckFragment target, View source) {
    this.target = target;

    View view;
    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'mEmptyView'", TextView.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'mRefreshLayout'", TwinklingRefreshLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mSearchView = Utils.findRequiredViewAsType(source, R.id.layout_search, "field 'mSearchView'", SearchLayout.class);
    // The button views are kept so that unbind can remove their listeners.
    view = Utils.findRequiredView(source, R.id.btn_query, "method 'onClick'");
    viewBtnQuery = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_msg, "method 'onClick'");
    viewBtnMsg = view;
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
    // Works only once: the target is cleared first, so a second call throws. Then the fields and
    // listeners are released so the views no longer reference the fragment.
    NotaryCheckFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEmptyView = null;
    target.mRefreshLayout = null;
    target.mRecyclerView = null;
    target.mSearchView = null;

    viewBtnQuery.setOnClickListener(null);
    viewBtnQuery = null;
    viewBtnMsg.setOnClickListener(null);
    viewBtnMsg = null;
  }
}

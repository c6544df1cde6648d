/*
 * Connects CaseBatchActivity.ItemFragment to its layout. The constructor looks up each required
 * view in source by id, casts it and stores it in the fragment's fields. Clicks on the select-all,
 * batch and group buttons go through debouncing listeners to the fragment's onCick. unbind
 * reverses this: it clears the fragment's fields and detaches the three click listeners, and it
 * works only once per binding.
 */
package com.telrevex.pro.ui.cases;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.pro.R;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

public class CaseBatchActivity$ItemFragment_ViewBinding implements Unbinder {
  private CaseBatchActivity.ItemFragment target;

  /**
   * Held only so unbind can remove the click listener from the select-all view; the next two
   * fields do the same for the batch and group buttons.
   */
  private View view2131296442;

  private View view2131296398;

  private View view2131296413;

  @UiThread
  public CaseBatchActivity$ItemFragment_ViewBinding(final CaseBatchActivity.ItemFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws rather than returning null when the id is missing from source,
    // so after binding the fragment can use these fields without null checks.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'mRefreshLayout'", TwinklingRefreshLayout.class);
    // The view is fetched once and reused for both the typed field and the click listener, so the
    // cast field and the listener's view are the same object.
    view = Utils.findRequiredView(source, R.id.btn_select_all, "field 'mSelectAll' and method 'onCick'");
    target.mSelectAll = Utils.castView(view, R.id.btn_select_all, "field 'mSelectAll'", CheckBox.class);
    view2131296442 = view;
    // DebouncingOnClickListener suppresses rapid repeat clicks before forwarding to onCick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCick(p0);
      }
    });
    target.mSelectNum = Utils.findRequiredViewAsType(source, R.id.select_num, "field 'mSelectNum'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_batch, "field 'mBtnBatch' and method 'onCick'");
    target.mBtnBatch = Utils.castView(view, R.id.btn_batch, "field 'mBtnBatch'", TextView.class);
    view2131296398 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_group, "field 'mBtnGroup' and method 'onCick'");
    target.mBtnGroup = Utils.castView(view, R.id.btn_group, "field 'mBtnGroup'", TextView.class);
    view2131296413 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCick(p0);
      }
    });
    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'mEmptyView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CaseBatchActivity.ItemFragment target = this.target;
    // A second unbind finds target already null and throws instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mRefreshLayout = null;
    target.mSelectAll = null;
    target.mSelectNum = null;
    target.mBtnBatch = null;
    target.mBtnGroup = null;
    target.mEmptyView = null;

    // Detaching stops the views from holding the anonymous listeners, which reach the fragment
    // through target.
    view2131296442.setOnClickListener(null);
    view2131296442 = null;
    view2131296398.setOnClickListener(null);
    view2131296398 = null;
    view2131296413.setOnClickListener(null);
    view2131296413 = null;
  }
}

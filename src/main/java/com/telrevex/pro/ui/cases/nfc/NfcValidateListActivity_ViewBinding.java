/*
 * Binds NfcValidateListActivity's views with ButterKnife. The constructor finds each required view
 * by id, casts it into the activity's field, and routes clicks on the empty hint view to the
 * activity's onClick. unbind clears those fields and the listener again.
 */
package com.telrevex.pro.ui.cases.nfc;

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

import jacky.widget.EmptyHintView;

public class NfcValidateListActivity_ViewBinding implements Unbinder {
  private NfcValidateListActivity target;

  private View emptyHintView;

  @UiThread
  public NfcValidateListActivity_ViewBinding(NfcValidateListActivity target) {
    // Uses the window's decor view as the lookup root, so the activity's content must already be
    // set when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public NfcValidateListActivity_ViewBinding(final NfcValidateListActivity target, View source) {
    this.target = target;

    View view;
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'mRefreshLayout'", TwinklingRefreshLayout.class);
    target.mTvWaitNfc = Utils.findRequiredViewAsType(source, R.id.wait_nfc, "field 'mTvWaitNfc'", TextView.class);
    target.mTvPassNfc = Utils.findRequiredViewAsType(source, R.id.passed_nfc, "field 'mTvPassNfc'", TextView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mScrollView = Utils.findRequiredView(source, R.id.scroll_view, "field 'mScrollView'");
    // The empty hint view is also kept in a field of its own so unbind can remove its click
    // listener.
    view = Utils.findRequiredView(source, R.id.empty_hint_view, "field 'mEmptyHintView' and method 'onClick'");
    target.mEmptyHintView = Utils.castView(view, R.id.empty_hint_view, "field 'mEmptyHintView'", EmptyHintView.class);
    emptyHintView = view;
    // DebouncingOnClickListener drops rapid repeated clicks before calling target.onClick.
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
    NfcValidateListActivity target = this.target;
    // target is cleared on the first unbind, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRefreshLayout = null;
    target.mTvWaitNfc = null;
    target.mTvPassNfc = null;
    target.mRecyclerView = null;
    target.mScrollView = null;
    target.mEmptyHintView = null;

    emptyHintView.setOnClickListener(null);
    emptyHintView = null;
  }
}

/*
 * Binds the views of CaseSortEvidActivity from a root view into the activity's fields. The next
 * button is stored as a TextView and also gets a debouncing click listener that forwards to the
 * activity's onClick. Unbinding clears the fields and that listener and may run only once.
 */
package com.telrevex.pro.ui.cases;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.pro.R;

import jacky.widget.TextTabLayout;

public class CaseSortEvidActivity_ViewBinding implements Unbinder {
  private CaseSortEvidActivity target;

  private View viewBtnNext;

  @UiThread
  public CaseSortEvidActivity_ViewBinding(CaseSortEvidActivity target) {
    // Without an explicit root, the activity's window decor view is searched.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CaseSortEvidActivity_ViewBinding(final CaseSortEvidActivity target, View source) {
    this.target = target;

    View view;
    target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.tablayout, "field 'mTabLayout'", TextTabLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.btn_next, "field 'mTvSave' and method 'onClick'");
    // castView checks that the view found is a TextView and throws otherwise.
    target.mTvSave = Utils.castView(view, R.id.btn_next, "field 'mTvSave'", TextView.class);
    // Kept so unbinding can detach the listener.
    viewBtnNext = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mTvEmpty = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'mTvEmpty'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CaseSortEvidActivity target = this.target;
    // Calling unbind a second time throws, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTabLayout = null;
    target.mRecyclerView = null;
    target.mTvSave = null;
    target.mTvEmpty = null;

    viewBtnNext.setOnClickListener(null);
    viewBtnNext = null;
  }
}

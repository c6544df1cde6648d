/*
 * Binds the fragment's sixteen view fields from a given root view and attaches debouncing click
 * listeners to openFile and empty_view that forward to the fragment's onClick. Every lookup is
 * required, so a layout missing one of these ids fails when binding instead of later on first use.
 * unbind clears every field and both listeners and can run only once per binding.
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

public class NotaryCheckDetailFragment_ViewBinding implements Unbinder {
  private NotaryCheckDetailFragment target;

  private View openFileView;

  private View emptyViewClickable;

  @UiThread
  public NotaryCheckDetailFragment_ViewBinding(final NotaryCheckDetailFragment target,
      View source) {
    // Unlike the activity binding there is no overload taking only the target; source is the root
    // in which all ids are looked up.
    this.target = target;

    View view;
    target.mTvOrderNo = Utils.findRequiredViewAsType(source, R.id.order_no, "field 'mTvOrderNo'", TextView.class);
    target.mTvNotaryFileName = Utils.findRequiredViewAsType(source, R.id.notary_file_name, "field 'mTvNotaryFileName'", TextView.class);
    target.mTvNotaryProduct = Utils.findRequiredViewAsType(source, R.id.notary_product, "field 'mTvNotaryProduct'", TextView.class);
    target.mTvCreatedTime = Utils.findRequiredViewAsType(source, R.id.created_time, "field 'mTvCreatedTime'", TextView.class);
    target.mTvNotaryTimeTips = Utils.findRequiredViewAsType(source, R.id.notaryTimeTips, "field 'mTvNotaryTimeTips'", TextView.class);
    target.mTvNotaryTime = Utils.findRequiredViewAsType(source, R.id.notary_time, "field 'mTvNotaryTime'", TextView.class);
    target.mTvNotaryFileNo = Utils.findRequiredViewAsType(source, R.id.notary_file_no, "field 'mTvNotaryFileNo'", TextView.class);
    target.mTvNotaryType = Utils.findRequiredViewAsType(source, R.id.notary_type, "field 'mTvNotaryType'", TextView.class);
    target.mTvStopReason = Utils.findRequiredViewAsType(source, R.id.stop_reason, "field 'mTvStopReason'", TextView.class);
    target.mTvFileName = Utils.findRequiredViewAsType(source, R.id.fileName, "field 'mTvFileName'", TextView.class);
    // The view is found once and then cast, so the same instance backs mTvOpenFile and the
    // listener kept for unbind.
    view = Utils.findRequiredView(source, R.id.openFile, "field 'mTvOpenFile' and method 'onClick'");
    target.mTvOpenFile = Utils.castView(view, R.id.openFile, "field 'mTvOpenFile'", TextView.class);
    openFileView = view;
    // Repeated rapid taps are dropped by the debouncing listener; the fragment's onClick tells the
    // two views apart by id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mTvOrderStatus = Utils.findRequiredViewAsType(source, R.id.order_status, "field 'mTvOrderStatus'", TextView.class);
    // Same find-then-cast pattern for the empty view, whose clicks trigger the fragment's retry.
    view = Utils.findRequiredView(source, R.id.empty_view, "field 'mTvEmptyView' and method 'onClick'");
    target.mTvEmptyView = Utils.castView(view, R.id.empty_view, "field 'mTvEmptyView'", TextView.class);
    emptyViewClickable = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // No type cast here because mContentLayout is declared as a plain View.
    target.mContentLayout = Utils.findRequiredView(source, R.id.content, "field 'mContentLayout'");
    target.mRecyclerSubject = Utils.findRequiredViewAsType(source, R.id.recycler_subject, "field 'mRecyclerSubject'", RecyclerView.class);
    target.mRecyclerRelation = Utils.findRequiredViewAsType(source, R.id.recycler_relation, "field 'mRecyclerRelation'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NotaryCheckDetailFragment target = this.target;
    // A second unbind throws, because target is nulled on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After unbind the fragment no longer references this view hierarchy, and any later use of
    // these fields meets null.
    target.mTvOrderNo = null;
    target.mTvNotaryFileName = null;
    target.mTvNotaryProduct = null;
    target.mTvCreatedTime = null;
    target.mTvNotaryTimeTips = null;
    target.mTvNotaryTime = null;
    target.mTvNotaryFileNo = null;
    target.mTvNotaryType = null;
    target.mTvStopReason = null;
    target.mTvFileName = null;
    target.mTvOpenFile = null;
    target.mTvOrderStatus = null;
    target.mTvEmptyView = null;
    target.mContentLayout = null;
    target.mRecyclerSubject = null;
    target.mRecyclerRelation = null;

    // The listeners captured the fragment, so detaching them drops the views' references to it.
    openFileView.setOnClickListener(null);
    openFileView = null;
    emptyViewClickable.setOnClickListener(null);
    emptyViewClickable = null;
  }
}

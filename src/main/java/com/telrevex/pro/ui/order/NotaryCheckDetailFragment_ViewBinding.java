package com.telrevex.pro.ui.order;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import b.b.i_2;
import b.b.w0;

import butterknife.Unbinder;

import c.c.b_2;
import c.c.e_2;

import com.telrevex.pro.R;

/**
 * Binds the detail views and routes openFile and empty_view clicks to onClick.
 */
public class NotaryCheckDetailFragment_ViewBinding implements Unbinder {
  private NotaryCheckDetailFragment target;

  private View openFileView;

  private View emptyViewClickable;

  @w0
  public NotaryCheckDetailFragment_ViewBinding(final NotaryCheckDetailFragment target,
      View source) {
    this.target = target;

    View view;
    target.mTvOrderNo = e_2.f(source, R.id.order_no, "field 'mTvOrderNo'", TextView.class);
    target.mTvNotaryFileName = e_2.f(source, R.id.notary_file_name, "field 'mTvNotaryFileName'", TextView.class);
    target.mTvNotaryProduct = e_2.f(source, R.id.notary_product, "field 'mTvNotaryProduct'", TextView.class);
    target.mTvCreatedTime = e_2.f(source, R.id.created_time, "field 'mTvCreatedTime'", TextView.class);
    target.mTvNotaryTimeTips = e_2.f(source, R.id.notaryTimeTips, "field 'mTvNotaryTimeTips'", TextView.class);
    target.mTvNotaryTime = e_2.f(source, R.id.notary_time, "field 'mTvNotaryTime'", TextView.class);
    target.mTvNotaryFileNo = e_2.f(source, R.id.notary_file_no, "field 'mTvNotaryFileNo'", TextView.class);
    target.mTvNotaryType = e_2.f(source, R.id.notary_type, "field 'mTvNotaryType'", TextView.class);
    target.mTvStopReason = e_2.f(source, R.id.stop_reason, "field 'mTvStopReason'", TextView.class);
    target.mTvFileName = e_2.f(source, R.id.fileName, "field 'mTvFileName'", TextView.class);
    // These views also get click listeners, so they are kept for clearing in unbind.
    view = e_2.e(source, R.id.openFile, "field 'mTvOpenFile' and method 'onClick'");
    target.mTvOpenFile = e_2.c(view, R.id.openFile, "field 'mTvOpenFile'", TextView.class);
    openFileView = view;
    view.setOnClickListener(new b_2() {
      @Override
      public void a(View p0) {
        target.onClick(p0);
      }
    });
    target.mTvOrderStatus = e_2.f(source, R.id.order_status, "field 'mTvOrderStatus'", TextView.class);
    view = e_2.e(source, R.id.empty_view, "field 'mTvEmptyView' and method 'onClick'");
    target.mTvEmptyView = e_2.c(view, R.id.empty_view, "field 'mTvEmptyView'", TextView.class);
    emptyViewClickable = view;
    view.setOnClickListener(new b_2() {
      @Override
      public void a(View p0) {
        target.onClick(p0);
      }
    });
    // Bound as a plain View with no cast, as only its visibility is used.
    target.mContentLayout = e_2.e(source, R.id.content, "field 'mContentLayout'");
    target.mRecyclerSubject = e_2.f(source, R.id.recycler_subject, "field 'mRecyclerSubject'", RecyclerView.class);
    target.mRecyclerRelation = e_2.f(source, R.id.recycler_relation, "field 'mRecyclerRelation'", RecyclerView.class);
  }

  @Override
  @i_2
  public void unbind() {
    NotaryCheckDetailFragment target = this.target;
    // A second unbind throws instead of failing quietly.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears every bound field so the fragment holds no view after its view is destroyed.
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

    // Listener removal must come after the fields above; both stored views are non-null until this
    // point.
    openFileView.setOnClickListener(null);
    openFileView = null;
    emptyViewClickable.setOnClickListener(null);
    emptyViewClickable = null;
  }
}

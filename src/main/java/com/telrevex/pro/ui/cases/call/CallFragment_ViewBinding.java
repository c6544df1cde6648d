/*
 * Binds CallFragment's lists, number field, key layout and refresh layout from its root view, and
 * wires the call button's click and the delete key's touch events to the fragment. unbind nulls
 * those fields and detaches both listeners, and it throws if called twice.
 */
package com.telrevex.pro.ui.cases.call;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.pro.R;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

public class CallFragment_ViewBinding implements Unbinder {
  private CallFragment target;

  private View callLayoutView;

  private View deleteView;

  /**
   * The suppression covers setting a raw touch listener on the delete view instead of a click
   * listener.
   */
  @SuppressLint("ClickableViewAccessibility")
  @UiThread
  public CallFragment_ViewBinding(final CallFragment target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mKeyView = Utils.findRequiredViewAsType(source, R.id.recycler_view_key, "field 'mKeyView'", RecyclerView.class);
    target.mNumberView = Utils.findRequiredViewAsType(source, R.id.input_number, "field 'mNumberView'", EditText.class);
    target.mKeyLayout = Utils.findRequiredView(source, R.id.key_layout, "field 'mKeyLayout'");
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'mRefreshLayout'", TwinklingRefreshLayout.class);
    View view;
    view = Utils.findRequiredView(source, R.id.call_layout, "method 'onClick'");
    callLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    // The delete key is bound by touch rather than click, so both press and release reach the
    // fragment and it can start and stop repeated deletion.
    view = Utils.findRequiredView(source, R.id.iv_delete, "method 'onTouch'");
    deleteView = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        // The fragment's return value decides whether the event is consumed.
        return target.onTouch(p1);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CallFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mKeyView = null;
    target.mNumberView = null;
    target.mKeyLayout = null;
    target.mRefreshLayout = null;

    // Both listeners capture the fragment, so they are removed here along with the stored views.
    callLayoutView.setOnClickListener(null);
    callLayoutView = null;
    deleteView.setOnTouchListener(null);
    deleteView = null;
  }
}

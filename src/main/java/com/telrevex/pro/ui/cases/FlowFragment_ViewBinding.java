/*
 * Binds FlowFragment to an already inflated view. It stores the refresh layout, list, status text,
 * empty view, tab layout, finish button and clickable views in the fragment's fields. Twelve views
 * get debounced listeners: the three item views and flow_tips call onClick, and the eight tool
 * views call onToolClick. unbind nulls the fragment's fields and detaches all twelve listeners,
 * and it may run only once.
 */
package com.telrevex.pro.ui.cases;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.pro.R;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import jacky.widget.TextTabLayout;

public class FlowFragment_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind and then used as the already-unbound marker.
   */
  private FlowFragment target;

  /**
   * Each clickable view has a private reference so unbind can remove its listener, even for
   * flow_tips, which has no fragment field.
   */
  private View viewItemEvid;

  private View viewItemInfo;

  private View viewItemWait;

  private View viewLocalPhoto;

  private View viewTakePhoto;

  private View viewTakeVideo;

  private View viewPushVideo;

  private View viewTakeCall;

  private View viewTakeRecord;

  private View viewTakeScreen;

  private View viewTakeWeb;

  private View viewFlowTips;

  @UiThread
  public FlowFragment_ViewBinding(final FlowFragment target, View source) {
    this.target = target;

    target.mFreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'mFreshLayout'", TwinklingRefreshLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    View view;
    // The same View is stored on the fragment and kept locally, so clearing the fragment field
    // does not lose the handle needed to detach the listener.
    view = Utils.findRequiredView(source, R.id.item_evid, "field 'mItemEvid' and method 'onClick'");
    target.mItemEvid = view;
    viewItemEvid = view;
    // Debounced so a rapid second tap is dropped; onClick gets the view and must branch on its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.item_info, "field 'mItemInfo' and method 'onClick'");
    target.mItemInfo = view;
    viewItemInfo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.item_wait, "field 'mItemWait' and method 'onClick'");
    target.mItemWait = view;
    viewItemWait = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mFlowStatus = Utils.findRequiredViewAsType(source, R.id.flow_status, "field 'mFlowStatus'", TextView.class);
    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'mEmptyView'", TextView.class);
    target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.tablayout, "field 'mTabLayout'", TextTabLayout.class);
    // The eight tool buttons from here on share onToolClick rather than onClick, which keeps tool
    // actions apart from the item and tip clicks.
    view = Utils.findRequiredView(source, R.id.local_photo, "field 'mToolLocal' and method 'onToolClick'");
    target.mToolLocal = view;
    viewLocalPhoto = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onToolClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.take_photo, "field 'mToolPhoto' and method 'onToolClick'");
    target.mToolPhoto = view;
    viewTakePhoto = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onToolClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.take_video, "field 'mToolVideo' and method 'onToolClick'");
    target.mToolVideo = view;
    viewTakeVideo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onToolClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.push_video, "field 'mToolPush' and method 'onToolClick'");
    target.mToolPush = view;
    viewPushVideo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onToolClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.take_call, "field 'mToolCall' and method 'onToolClick'");
    target.mToolCall = view;
    viewTakeCall = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onToolClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.take_record, "field 'mToolRecord' and method 'onToolClick'");
    target.mToolRecord = view;
    viewTakeRecord = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onToolClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.take_screen, "field 'mToolScreen' and method 'onToolClick'");
    target.mToolScreen = view;
    viewTakeScreen = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onToolClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.take_web, "field 'mToolWeb' and method 'onToolClick'");
    target.mToolWeb = view;
    viewTakeWeb = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onToolClick(p0);
      }
    });
    // btnFinish is bound only as a field and gets no listener in this class.
    target.btnFinish = Utils.findRequiredViewAsType(source, R.id.btn_finish, "field 'btnFinish'", TextView.class);
    // flow_tips has no fragment field; only viewFlowTips keeps it, so unbind can detach it.
    view = Utils.findRequiredView(source, R.id.flow_tips, "method 'onClick'");
    viewFlowTips = view;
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
    FlowFragment target = this.target;
    // Guards against a double unbind, since target is null after the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Fragment fields are cleared first so the fragment holds no views after unbinding; then the
    // listeners are removed.
    target.mFreshLayout = null;
    target.mRecyclerView = null;
    target.mItemEvid = null;
    target.mItemInfo = null;
    target.mItemWait = null;
    target.mFlowStatus = null;
    target.mEmptyView = null;
    target.mTabLayout = null;
    target.mToolLocal = null;
    target.mToolPhoto = null;
    target.mToolVideo = null;
    target.mToolPush = null;
    target.mToolCall = null;
    target.mToolRecord = null;
    target.mToolScreen = null;
    target.mToolWeb = null;
    target.btnFinish = null;

    // Removing each listener drops the view's hold on the anonymous class, which in turn holds the
    // fragment.
    viewItemEvid.setOnClickListener(null);
    viewItemEvid = null;
    viewItemInfo.setOnClickListener(null);
    viewItemInfo = null;
    viewItemWait.setOnClickListener(null);
    viewItemWait = null;
    viewLocalPhoto.setOnClickListener(null);
    viewLocalPhoto = null;
    viewTakePhoto.setOnClickListener(null);
    viewTakePhoto = null;
    viewTakeVideo.setOnClickListener(null);
    viewTakeVideo = null;
    viewPushVideo.setOnClickListener(null);
    viewPushVideo = null;
    viewTakeCall.setOnClickListener(null);
    viewTakeCall = null;
    viewTakeRecord.setOnClickListener(null);
    viewTakeRecord = null;
    viewTakeScreen.setOnClickListener(null);
    viewTakeScreen = null;
    viewTakeWeb.setOnClickListener(null);
    viewTakeWeb = null;
    viewFlowTips.setOnClickListener(null);
    viewFlowTips = null;
  }
}

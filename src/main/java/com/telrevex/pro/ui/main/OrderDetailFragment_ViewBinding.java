/*
 * Assigns every bound view of OrderDetailFragment from its layout and attaches debouncing click
 * listeners. The accept and transfer buttons go to onClick, and the content, detail and remark
 * text views go to onViewClick. A view that is both a field and a click source is first looked up
 * as a plain View and then cast, so a wrong type fails with a message naming the field. The
 * binding holds its own references to the five clickable views, so unbind can detach their
 * listeners after clearing the target's fields. unbind throws if it is called a second time.
 */
package com.telrevex.pro.ui.main;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.pro.R;

public class OrderDetailFragment_ViewBinding implements Unbinder {
  private OrderDetailFragment target;

  /**
   * Each of these five fields mirrors one clickable view and exists only so unbind can remove its
   * listener.
   */
  private View viewBtnRecevie;

  private View viewBtnMove;

  private View viewBaseContent;

  private View viewBaseDetail;

  private View viewBaseRemark;

  @UiThread
  public OrderDetailFragment_ViewBinding(final OrderDetailFragment target, View source) {
    this.target = target;

    View view;
    // The accept button is both the btnRecevie field and a source for onClick, so it is stored in
    // both places.
    view = Utils.findRequiredView(source, R.id.btn_recevie, "field 'btnRecevie' and method 'onClick'");
    target.btnRecevie = view;
    viewBtnRecevie = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The transfer button is wired the same way; both buttons share onClick, which tells them
    // apart by view id.
    view = Utils.findRequiredView(source, R.id.btn_move, "field 'btnMove' and method 'onClick'");
    target.btnMove = view;
    viewBtnMove = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.orderStatus = Utils.findRequiredViewAsType(source, R.id.order_status, "field 'orderStatus'", TextView.class);
    target.baseOrder = Utils.findRequiredViewAsType(source, R.id.base_order, "field 'baseOrder'", TextView.class);
    target.base_business = Utils.findRequiredViewAsType(source, R.id.base_business, "field 'base_business'", TextView.class);
    target.order_name = Utils.findRequiredViewAsType(source, R.id.order_name, "field 'order_name'", TextView.class);
    // findRequiredView checks only that the id exists; castView then checks the TextView type and
    // reports the field name on failure.
    view = Utils.findRequiredView(source, R.id.base_content, "field 'base_content' and method 'onViewClick'");
    target.base_content = Utils.castView(view, R.id.base_content, "field 'base_content'", TextView.class);
    viewBaseContent = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    // Same lookup-then-cast sequence for the detail text, which also opens the full-text dialog.
    view = Utils.findRequiredView(source, R.id.base_detail, "field 'base_detail' and method 'onViewClick'");
    target.base_detail = Utils.castView(view, R.id.base_detail, "field 'base_detail'", TextView.class);
    viewBaseDetail = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    target.base_start_time = Utils.findRequiredViewAsType(source, R.id.base_start_time, "field 'base_start_time'", TextView.class);
    target.base_endtime = Utils.findRequiredViewAsType(source, R.id.base_endtime, "field 'base_endtime'", TextView.class);
    target.base_name = Utils.findRequiredViewAsType(source, R.id.base_name, "field 'base_name'", TextView.class);
    target.base_orgname = Utils.findRequiredViewAsType(source, R.id.base_orgname, "field 'base_orgname'", TextView.class);
    // The remark text is the third and last view routed to onViewClick.
    view = Utils.findRequiredView(source, R.id.base_remark, "field 'base_remark' and method 'onViewClick'");
    target.base_remark = Utils.castView(view, R.id.base_remark, "field 'base_remark'", TextView.class);
    viewBaseRemark = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    // Bound as a plain View with no type check and no listener.
    target.mainApply = Utils.findRequiredView(source, R.id.main_apply, "field 'mainApply'");
    target.main_proposer = Utils.findRequiredViewAsType(source, R.id.main_proposer, "field 'main_proposer'", TextView.class);
    target.main_card = Utils.findRequiredViewAsType(source, R.id.main_card, "field 'main_card'", TextView.class);
    target.main_number = Utils.findRequiredViewAsType(source, R.id.main_number, "field 'main_number'", TextView.class);
    target.main_obtain_license = Utils.findRequiredViewAsType(source, R.id.main_obtain_license, "field 'main_obtain_license'", TextView.class);
    target.main_person = Utils.findRequiredViewAsType(source, R.id.main_person, "field 'main_person'", TextView.class);
    target.main_type = Utils.findRequiredViewAsType(source, R.id.main_type, "field 'main_type'", TextView.class);
    target.main_endtime = Utils.findRequiredViewAsType(source, R.id.main_endtime, "field 'main_endtime'", TextView.class);
  }

  /**
   * Clears every field on the target, then detaches and drops the five listeners; the target
   * reference is nulled first, so a repeat call fails fast.
   */
  @Override
  @CallSuper
  public void unbind() {
    OrderDetailFragment target = this.target;
    // Guards against double unbinding, which would otherwise reach the listener views after they
    // were set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnRecevie = null;
    target.btnMove = null;
    target.orderStatus = null;
    target.baseOrder = null;
    target.base_business = null;
    target.order_name = null;
    target.base_content = null;
    target.base_detail = null;
    target.base_start_time = null;
    target.base_endtime = null;
    target.base_name = null;
    target.base_orgname = null;
    target.base_remark = null;
    target.mainApply = null;
    target.main_proposer = null;
    target.main_card = null;
    target.main_number = null;
    target.main_obtain_license = null;
    target.main_person = null;
    target.main_type = null;
    target.main_endtime = null;

    // Removing the listeners stops the views from calling into the fragment after the binding is
    // cleared.
    viewBtnRecevie.setOnClickListener(null);
    viewBtnRecevie = null;
    viewBtnMove.setOnClickListener(null);
    viewBtnMove = null;
    viewBaseContent.setOnClickListener(null);
    viewBaseContent = null;
    viewBaseDetail.setOnClickListener(null);
    viewBaseDetail = null;
    viewBaseRemark.setOnClickListener(null);
    viewBaseRemark = null;
  }
}

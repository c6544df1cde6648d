/*
 * Connects a related-order fragment to the views in its layout. The constructor looks up each view
 * by resource id in the given root and assigns it to a field of the fragment. For eight of those
 * views it also installs a click listener: five forward to the fragment's onClick and three to its
 * onViewClick. The binder keeps its own reference to each clickable view, so unbind can detach
 * those listeners after it has cleared the fragment's fields. The fields are usable only after
 * construction, and unbind may run once; a second call throws.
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

/**
 * Implements Butter Knife's Unbinder, so the fragment can hold this object and release all of
 * these bindings with one unbind call.
 */
public class RelatedOrderFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; unbind reads a null here as the sign that it has
   * already run.
   */
  private RelatedOrderFragment target;

  /**
   * Clickable views are kept in binder fields as well as in the fragment's fields, because unbind
   * nulls the fragment's fields before it removes the listeners from these views.
   */
  private View btnRelatedView;

  private View btnCancelView;

  private View btnChangeView;

  private View baseContentView;

  private View baseDetailView;

  private View baseRemarkView;

  private View platformBtnCancelView;

  private View platformBtnChangeView;

  /**
   * Must run on the main thread, as the annotation states, and only after source holds the
   * inflated layout. Every lookup is required, so a layout lacking any of these ids makes the
   * constructor throw, and a view of the wrong class fails its cast the same way.
   */
  @UiThread
  public RelatedOrderFragment_ViewBinding(final RelatedOrderFragment target, View source) {
    this.target = target;

    View view;
    // The description string names the field and the handler, and it appears only in the exception
    // thrown when the id is absent from source.
    view = Utils.findRequiredView(source, R.id.btn_related, "field 'btnRelated' and method 'onClick'");
    target.btnRelated = view;
    btnRelatedView = view;
    // The debouncing listener drops repeat taps that arrive before the previous click has been
    // allowed to settle, so a quick double tap reaches the fragment once. The handler receives the
    // tapped view, which lets one method serve several buttons.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Stored as a plain View, so the lookup checks only that the id exists and makes no type
    // check.
    target.mEmptyView = Utils.findRequiredView(source, R.id.tv_empty, "field 'mEmptyView'");
    target.mRelateOrder = Utils.findRequiredView(source, R.id.relate_order, "field 'mRelateOrder'");
    target.mPlatformOrder = Utils.findRequiredView(source, R.id.platform_order, "field 'mPlatformOrder'");
    view = Utils.findRequiredView(source, R.id.btnCancel, "field 'btnCancel' and method 'onClick'");
    target.btnCancel = view;
    btnCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnChange, "field 'btnChange' and method 'onClick'");
    target.btnChange = view;
    btnChangeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.baseOrder = Utils.findRequiredViewAsType(source, R.id.base_order, "field 'baseOrder'", TextView.class);
    target.baseOrderName = Utils.findRequiredViewAsType(source, R.id.base_order_name, "field 'baseOrderName'", TextView.class);
    target.base_business = Utils.findRequiredViewAsType(source, R.id.base_business, "field 'base_business'", TextView.class);
    // For clickable TextViews the raw View is looked up first, and castView then checks it is a
    // TextView before it goes into the fragment's field. The uncast reference is what the listener
    // and the binder field use.
    view = Utils.findRequiredView(source, R.id.base_content, "field 'base_content' and method 'onViewClick'");
    target.base_content = Utils.castView(view, R.id.base_content, "field 'base_content'", TextView.class);
    baseContentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // base_content, base_detail and base_remark route to onViewClick rather than onClick, so
        // the two groups of views are handled by separate methods.
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.base_detail, "field 'base_detail' and method 'onViewClick'");
    target.base_detail = Utils.castView(view, R.id.base_detail, "field 'base_detail'", TextView.class);
    baseDetailView = view;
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
    view = Utils.findRequiredView(source, R.id.base_remark, "field 'base_remark' and method 'onViewClick'");
    target.base_remark = Utils.castView(view, R.id.base_remark, "field 'base_remark'", TextView.class);
    baseRemarkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    target.base_rights_name = Utils.findRequiredViewAsType(source, R.id.base_rights_name, "field 'base_rights_name'", TextView.class);
    target.base_type = Utils.findRequiredViewAsType(source, R.id.base_type, "field 'base_type'", TextView.class);
    target.mOutInfo = Utils.findRequiredView(source, R.id.out_info, "field 'mOutInfo'");
    target.out_address = Utils.findRequiredViewAsType(source, R.id.out_address, "field 'out_address'", TextView.class);
    target.out_mobile = Utils.findRequiredViewAsType(source, R.id.out_mobile, "field 'out_mobile'", TextView.class);
    target.out_person = Utils.findRequiredViewAsType(source, R.id.out_person, "field 'out_person'", TextView.class);
    target.out_time = Utils.findRequiredViewAsType(source, R.id.out_time, "field 'out_time'", TextView.class);
    target.main_proposer = Utils.findRequiredViewAsType(source, R.id.main_proposer, "field 'main_proposer'", TextView.class);
    target.main_card = Utils.findRequiredViewAsType(source, R.id.main_card, "field 'main_card'", TextView.class);
    target.main_number = Utils.findRequiredViewAsType(source, R.id.main_number, "field 'main_number'", TextView.class);
    target.main_obtain_license = Utils.findRequiredViewAsType(source, R.id.main_obtain_license, "field 'main_obtain_license'", TextView.class);
    target.main_person = Utils.findRequiredViewAsType(source, R.id.main_person, "field 'main_person'", TextView.class);
    target.main_type = Utils.findRequiredViewAsType(source, R.id.main_type, "field 'main_type'", TextView.class);
    // The platform cancel and change views are bound as TextView but share onClick with
    // btnRelated, btnCancel and btnChange.
    view = Utils.findRequiredView(source, R.id.platform_btnCancel, "field 'platform_btnCancel' and method 'onClick'");
    target.platform_btnCancel = Utils.castView(view, R.id.platform_btnCancel, "field 'platform_btnCancel'", TextView.class);
    platformBtnCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.platform_btnChange, "field 'platform_btnChange' and method 'onClick'");
    target.platform_btnChange = Utils.castView(view, R.id.platform_btnChange, "field 'platform_btnChange'", TextView.class);
    platformBtnChangeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.platform_orderno = Utils.findRequiredViewAsType(source, R.id.platform_orderno, "field 'platform_orderno'", TextView.class);
    target.platform_order_name = Utils.findRequiredViewAsType(source, R.id.platform_order_name, "field 'platform_order_name'", TextView.class);
    target.platform_createtime = Utils.findRequiredViewAsType(source, R.id.platform_createtime, "field 'platform_createtime'", TextView.class);
    target.platform_productname = Utils.findRequiredViewAsType(source, R.id.platform_productname, "field 'platform_productname'", TextView.class);
    target.platform_servicetype = Utils.findRequiredViewAsType(source, R.id.platform_servicetype, "field 'platform_servicetype'", TextView.class);
    target.platform_status = Utils.findRequiredViewAsType(source, R.id.platform_status, "field 'platform_status'", TextView.class);
    target.platform_refusereason = Utils.findRequiredViewAsType(source, R.id.platform_refusereason, "field 'platform_refusereason'", TextView.class);
    target.platform_customername = Utils.findRequiredViewAsType(source, R.id.platform_customername, "field 'platform_customername'", TextView.class);
    target.platform_ordernotes = Utils.findRequiredViewAsType(source, R.id.platform_ordernotes, "field 'platform_ordernotes'", TextView.class);
    target.org_name = Utils.findRequiredViewAsType(source, R.id.org_name, "field 'org_name'", TextView.class);
    target.platform_onetype = Utils.findRequiredViewAsType(source, R.id.platform_onetype, "field 'platform_onetype'", TextView.class);
    target.platform_twotype = Utils.findRequiredViewAsType(source, R.id.platform_twotype, "field 'platform_twotype'", TextView.class);
    target.platform_remark = Utils.findRequiredViewAsType(source, R.id.platform_remark, "field 'platform_remark'", TextView.class);
    // The RecyclerView is only looked up here; no adapter or layout manager is set on it in this
    // class.
    target.recycler_view = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recycler_view'", RecyclerView.class);
  }

  /**
   * Copies target into a local and nulls the field before clearing anything, so a second call
   * finds null and throws instead of touching views that are already released.
   */
  @Override
  @CallSuper
  public void unbind() {
    RelatedOrderFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing every bound field means the fragment no longer holds these views, so they can be
    // collected once its view hierarchy is gone, even if the fragment object itself lives on.
    target.btnRelated = null;
    target.mEmptyView = null;
    target.mRelateOrder = null;
    target.mPlatformOrder = null;
    target.btnCancel = null;
    target.btnChange = null;
    target.baseOrder = null;
    target.baseOrderName = null;
    target.base_business = null;
    target.base_content = null;
    target.base_detail = null;
    target.base_start_time = null;
    target.base_endtime = null;
    target.base_name = null;
    target.base_orgname = null;
    target.base_remark = null;
    target.base_rights_name = null;
    target.base_type = null;
    target.mOutInfo = null;
    target.out_address = null;
    target.out_mobile = null;
    target.out_person = null;
    target.out_time = null;
    target.main_proposer = null;
    target.main_card = null;
    target.main_number = null;
    target.main_obtain_license = null;
    target.main_person = null;
    target.main_type = null;
    target.platform_btnCancel = null;
    target.platform_btnChange = null;
    target.platform_orderno = null;
    target.platform_order_name = null;
    target.platform_createtime = null;
    target.platform_productname = null;
    target.platform_servicetype = null;
    target.platform_status = null;
    target.platform_refusereason = null;
    target.platform_customername = null;
    target.platform_ordernotes = null;
    target.org_name = null;
    target.platform_onetype = null;
    target.platform_twotype = null;
    target.platform_remark = null;
    target.recycler_view = null;

    // Listeners are removed because each anonymous listener captures the fragment, so leaving them
    // would keep the fragment reachable from the views. These calls rely on the constructor having
    // completed, since these binder fields are set only there.
    btnRelatedView.setOnClickListener(null);
    btnRelatedView = null;
    btnCancelView.setOnClickListener(null);
    btnCancelView = null;
    btnChangeView.setOnClickListener(null);
    btnChangeView = null;
    baseContentView.setOnClickListener(null);
    baseContentView = null;
    baseDetailView.setOnClickListener(null);
    baseDetailView = null;
    baseRemarkView.setOnClickListener(null);
    baseRemarkView = null;
    platformBtnCancelView.setOnClickListener(null);
    platformBtnCancelView = null;
    platformBtnChangeView.setOnClickListener(null);
    platformBtnChangeView = null;
  }
}

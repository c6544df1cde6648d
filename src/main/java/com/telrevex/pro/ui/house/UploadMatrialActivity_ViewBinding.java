/*
 * Connects UploadMatrialActivity to its layout by finding the order name, list, select-all box and
 * submit button and storing them in the activity's fields. It routes clicks on five views to the
 * activity: btnOk goes to submit(), and the other four go to the shared onClick switch. Every
 * click passes through DebouncingOnClickListener, which drops rapid repeat taps. The clickable
 * views are kept in fields so unbind can detach their listeners, and unbind also nulls the
 * activity's fields.
 */
package com.telrevex.pro.ui.house;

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

public class UploadMatrialActivity_ViewBinding implements Unbinder {
  private UploadMatrialActivity target;

  private View viewEvidType;

  private View viewOk;

  private View viewAdd;

  private View viewDelete;

  private View viewSelectAll;

  @UiThread
  public UploadMatrialActivity_ViewBinding(UploadMatrialActivity target) {
    // Uses the window's decor view as the root, so every bound id must be in the activity's
    // content.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UploadMatrialActivity_ViewBinding(final UploadMatrialActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws when the id is missing or of another type, naming the field in
    // the message.
    target.mOrderName = Utils.findRequiredViewAsType(source, R.id.order_name, "field 'mOrderName'", TextView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    // btn_select_all is both a field and a click source, so it is found once and then cast
    // separately.
    view = Utils.findRequiredView(source, R.id.btn_select_all, "field 'mAllSelect' and method 'onClick'");
    target.mAllSelect = Utils.castView(view, R.id.btn_select_all, "field 'mAllSelect'", CheckBox.class);
    viewSelectAll = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnOk, "field 'btnGo' and method 'submit'");
    target.btnGo = view;
    viewOk = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submit();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_add, "method 'onClick'");
    viewAdd = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_delete, "method 'onClick'");
    viewDelete = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.evid_type, "method 'onClick'");
    viewEvidType = view;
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
    UploadMatrialActivity target = this.target;
    // A second call throws, since the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mOrderName = null;
    target.mRecyclerView = null;
    target.mAllSelect = null;
    target.btnGo = null;

    viewSelectAll.setOnClickListener(null);
    viewSelectAll = null;
    viewOk.setOnClickListener(null);
    viewOk = null;
    viewAdd.setOnClickListener(null);
    viewAdd = null;
    viewDelete.setOnClickListener(null);
    viewDelete = null;
    viewEvidType.setOnClickListener(null);
    viewEvidType = null;
  }
}

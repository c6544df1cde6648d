/*
 * Connects AddPersonActivity's annotated fields and click handler to its layout. The constructor
 * looks up each view by id, assigns it to the matching field and wires btn_add to onCick through a
 * debouncing listener. unbind clears every field and removes the click listener, and it may run
 * only once.
 */
package com.telrevex.pro.ui.cases;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.pro.R;

import jacky.widget.SearchLayout;

public class AddPersonActivity_ViewBinding implements Unbinder {
  private AddPersonActivity target;

  private View addButton;

  @UiThread
  public AddPersonActivity_ViewBinding(AddPersonActivity target) {
    // Uses the window's decor view as the root for every lookup.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AddPersonActivity_ViewBinding(final AddPersonActivity target, View source) {
    this.target = target;

    // Each required lookup throws if the id is missing or the view has another type, and the
    // message names the field.
    target.mSearchView = Utils.findRequiredViewAsType(source, R.id.layout_search, "field 'mSearchView'", SearchLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mSelect = Utils.findRequiredViewAsType(source, R.id.btn_select_all, "field 'mSelect'", CheckBox.class);
    target.mSelectNum = Utils.findRequiredViewAsType(source, R.id.select_num, "field 'mSelectNum'", TextView.class);
    target.mEmptyView = Utils.findRequiredView(source, R.id.empty_view, "field 'mEmptyView'");
    View view;
    // The button is kept in a field so unbind can remove its listener.
    addButton = view = Utils.findRequiredView(source, R.id.btn_add, "method 'onCick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCick(p0);
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    AddPersonActivity target = this.target;
    // A second unbind call throws because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSearchView = null;
    target.mRecyclerView = null;
    target.mSelect = null;
    target.mSelectNum = null;
    target.mEmptyView = null;

    addButton.setOnClickListener(null);
    addButton = null;
  }
}

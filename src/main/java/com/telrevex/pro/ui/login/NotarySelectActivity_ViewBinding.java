/*
 * Binds NotarySelectActivity's annotated view fields from a root view and sends clicks on the
 * clear-search button to target.onClick. unbind undoes all of this, clearing the fields and
 * detaching the listener.
 */
package com.telrevex.pro.ui.login;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.pro.R;

import jacky.widget.SideBar;

public class NotarySelectActivity_ViewBinding implements Unbinder {
  private NotarySelectActivity target;

  private View clearSearchView;

  @UiThread
  public NotarySelectActivity_ViewBinding(NotarySelectActivity target) {
    // With no root given, the window's decor view is searched for every id.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public NotarySelectActivity_ViewBinding(final NotarySelectActivity target, View source) {
    this.target = target;

    View view;
    target.etSearch = Utils.findRequiredViewAsType(source, R.id.et_search, "field 'etSearch'", EditText.class);
    target.recyclerViewSearch = Utils.findRequiredViewAsType(source, R.id.recycler_view_search, "field 'recyclerViewSearch'", RecyclerView.class);
    target.tvLetter = Utils.findRequiredViewAsType(source, R.id.tv_toast_letter, "field 'tvLetter'", TextView.class);
    target.sideBarLetter = Utils.findRequiredViewAsType(source, R.id.side_bar, "field 'sideBarLetter'", SideBar.class);
    // The view is looked up and cast in separate steps because the same instance also gets the
    // click listener and is kept in clearSearchView for unbind.
    view = Utils.findRequiredView(source, R.id.iv_clear_search, "field 'ivClearSearch' and method 'onClick'");
    target.ivClearSearch = Utils.castView(view, R.id.iv_clear_search, "field 'ivClearSearch'", ImageView.class);
    clearSearchView = view;
    // Butter Knife's debouncing listener drops clicks that arrive in quick succession before
    // passing one on.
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
    NotarySelectActivity target = this.target;
    // target is cleared before the fields are reset, so a second unbind call throws instead of
    // running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etSearch = null;
    target.recyclerViewSearch = null;
    target.tvLetter = null;
    target.sideBarLetter = null;
    target.ivClearSearch = null;

    clearSearchView.setOnClickListener(null);
    clearSearchView = null;
  }
}

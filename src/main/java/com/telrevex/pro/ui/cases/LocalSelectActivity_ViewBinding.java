/*
 * Wires LocalSelectActivity's views to its fields and its click handler. The two-argument
 * constructor looks up each view by id under a root view, stores it in the activity, and sends
 * clicks on five of these views to the activity's single onClick(View). The one-argument form uses
 * the window's decor view as that root, so the activity's layout must already be set when it runs.
 * unbind reverses all of this and can run only once; the private view fields exist so that the
 * click listeners can be removed at that point.
 */
package com.telrevex.pro.ui.cases;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.pro.R;

public class LocalSelectActivity_ViewBinding implements Unbinder {
  /**
   * Held until unbind runs; a null value afterwards marks the bindings as cleared.
   */
  private LocalSelectActivity target;

  /**
   * Each of these five fields holds a view that was given a click listener, so unbind can detach
   * it later.
   */
  private View titleView;
  private View previewView;
  private View selectView;
  private View groupView;
  /**
   * The back view is bound for clicks only and has no activity field, so this is the only
   * reference to it.
   */
  private View backView;

  @UiThread
  public LocalSelectActivity_ViewBinding(LocalSelectActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LocalSelectActivity_ViewBinding(final LocalSelectActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws an exception naming this description if the id is missing from the
    // layout, so a layout without any of these ids makes binding fail.
    view = Utils.findRequiredView(source, R.id.title, "field 'mTitleView' and method 'onClick'");
    target.mTitleView = Utils.castView(view, R.id.title, "field 'mTitleView'", TextView.class);
    titleView = view;
    // DebouncingOnClickListener filters rapid repeated taps before doClick runs. Every bound view
    // passes the tapped view itself, so onClick must tell the views apart by id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    view = Utils.findRequiredView(source, R.id.preview_view, "field 'mTextPreview' and method 'onClick'");
    target.mTextPreview = Utils.castView(view, R.id.preview_view, "field 'mTextPreview'", TextView.class);
    previewView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnOk, "field 'mTextSelect' and method 'onClick'");
    target.mTextSelect = Utils.castView(view, R.id.btnOk, "field 'mTextSelect'", TextView.class);
    selectView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    // These views get no listener; they are only stored, so unbind clears them but has nothing to
    // detach.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mGroupList = Utils.findRequiredViewAsType(source, R.id.select_dialog_listview, "field 'mGroupList'", RecyclerView.class);
    // mGroupView is bound as a plain View with no cast, so it can be any view type in the layout.
    view = Utils.findRequiredView(source, R.id.layout, "field 'mGroupView' and method 'onClick'");
    target.mGroupView = view;
    groupView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    target.mLargeView = Utils.findRequiredView(source, R.id.layoutInfo, "field 'mLargeView'");
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'mViewPager'", ViewPager.class);
    target.mCheckBox = Utils.findRequiredViewAsType(source, R.id.checkbox, "field 'mCheckBox'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.back, "method 'onClick'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LocalSelectActivity target = this.target;
    // A second call to unbind fails here instead of dereferencing views that were already set to
    // null.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // target is cleared first so that the guard above catches any later call.
    this.target = null;

    target.mTitleView = null;
    target.mTextPreview = null;
    target.mTextSelect = null;
    target.mRecyclerView = null;
    target.mGroupList = null;
    target.mGroupView = null;
    target.mLargeView = null;
    target.mViewPager = null;
    target.mCheckBox = null;

    // Detaching each listener drops the anonymous classes that capture target, so the views no
    // longer keep the activity reachable.
    titleView.setOnClickListener(null);
    titleView = null;
    previewView.setOnClickListener(null);
    previewView = null;
    selectView.setOnClickListener(null);
    selectView = null;
    groupView.setOnClickListener(null);
    groupView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}

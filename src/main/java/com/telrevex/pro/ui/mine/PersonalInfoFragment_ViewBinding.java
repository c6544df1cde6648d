/*
 * Binds PersonalInfoFragment's view fields and click handlers under a given root view, and
 * releases them on unbind. Each required view is looked up by id and cast where the field has a
 * type. The six clickable views get debouncing listeners that forward to the fragment's onClick.
 * Listener views are stored so unbind can detach them, and unbind throws on a second call.
 */
package com.telrevex.pro.ui.mine;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.pro.R;

import jacky.widget.EmptyHintView;

public class PersonalInfoFragment_ViewBinding implements Unbinder {
  private PersonalInfoFragment target;

  private View viewChangePassword;

  private View viewSetGesturePassword;

  private View viewChangeGesturePassword;

  private View viewCloseGesturePassword;

  private View viewEmptyHint;

  private View viewLayoutPortrait;

  /**
   * Unlike the activity binding, there is no window-based constructor; views are searched only
   * under source.
   */
  @UiThread
  public PersonalInfoFragment_ViewBinding(final PersonalInfoFragment target, View source) {
    this.target = target;

    View view;
    // An id missing from source, or a view of another class, makes the lookup throw with the field
    // name in its message.
    target.ivPortrait = Utils.findRequiredViewAsType(source, R.id.logo, "field 'ivPortrait'", ImageView.class);
    target.tvAccount = Utils.findRequiredViewAsType(source, R.id.tvAccount, "field 'tvAccount'", TextView.class);
    target.tvNum = Utils.findRequiredViewAsType(source, R.id.tvNum, "field 'tvNum'", TextView.class);
    target.tvOrgName = Utils.findRequiredViewAsType(source, R.id.tvOrgName, "field 'tvOrgName'", TextView.class);
    target.layoutData = Utils.findRequiredView(source, R.id.layoutData, "field 'layoutData'");
    // One lookup serves both the emptyView field and its click listener.
    view = Utils.findRequiredView(source, R.id.empty_hint_view, "field 'emptyView' and method 'onClick'");
    target.emptyView = Utils.castView(view, R.id.empty_hint_view, "field 'emptyView'", EmptyHintView.class);
    viewEmptyHint = view;
    // The debouncing listener ignores a click that comes right after one it has just accepted, so
    // a quick double tap starts one route, not two.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.set_gesture_password_content_view = Utils.findRequiredView(source, R.id.set_gesture_password_content_view, "field 'set_gesture_password_content_view'");
    target.change_gesture_password_content_view = Utils.findRequiredView(source, R.id.change_gesture_password_content_view, "field 'change_gesture_password_content_view'");
    // Click-only views, kept in private fields solely so unbind can detach their listeners.
    view = Utils.findRequiredView(source, R.id.layoutPortrait, "method 'onClick'");
    viewLayoutPortrait = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.change_password, "method 'onClick'");
    viewChangePassword = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.set_gesture_password, "method 'onClick'");
    viewSetGesturePassword = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.change_gesture_password, "method 'onClick'");
    viewChangeGesturePassword = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.close_gesture_password, "method 'onClick'");
    viewCloseGesturePassword = view;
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
    // The null check makes unbind single-use; clearing this.target first means a repeated call
    // throws instead of unbinding twice.
    PersonalInfoFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Once these fields are nulled, any use of them before a fresh binding throws
    // NullPointerException instead of touching views from the discarded layout.
    target.ivPortrait = null;
    target.tvAccount = null;
    target.tvNum = null;
    target.tvOrgName = null;
    target.layoutData = null;
    target.emptyView = null;
    target.set_gesture_password_content_view = null;
    target.change_gesture_password_content_view = null;

    // The anonymous listeners capture the fragment, so clearing them stops these views from
    // keeping it reachable.
    viewEmptyHint.setOnClickListener(null);
    viewEmptyHint = null;
    viewLayoutPortrait.setOnClickListener(null);
    viewLayoutPortrait = null;
    viewChangePassword.setOnClickListener(null);
    viewChangePassword = null;
    viewSetGesturePassword.setOnClickListener(null);
    viewSetGesturePassword = null;
    viewChangeGesturePassword.setOnClickListener(null);
    viewChangeGesturePassword = null;
    viewCloseGesturePassword.setOnClickListener(null);
    viewCloseGesturePassword = null;
  }
}

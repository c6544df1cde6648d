/*
 * Binds PersonalInfoActivity's ButterKnife fields and click handlers to views found by id, and
 * releases them on unbind. The constructor looks up each required view and casts the typed ones.
 * It gives each of the six clickable views a debouncing listener that forwards to the activity's
 * single onClick. The listener views are kept in private fields only so unbind can detach them;
 * unbind is single-use and throws if the bindings are already cleared.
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

public class PersonalInfoActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, which uses null as its already-cleared marker.
   */
  private PersonalInfoActivity target;

  private View viewChangePassword;

  private View viewSetGesturePassword;

  private View viewChangeGesturePassword;

  private View viewCloseGesturePassword;

  private View viewEmptyHint;

  private View viewLayoutPortrait;

  @UiThread
  public PersonalInfoActivity_ViewBinding(PersonalInfoActivity target) {
    // Searches the whole window's decor view, so any view in the activity's content can be bound.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PersonalInfoActivity_ViewBinding(final PersonalInfoActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws an exception naming the field when the id is absent or the
    // view has another class, so the layout and the fields must stay in step.
    target.ivPortrait = Utils.findRequiredViewAsType(source, R.id.logo, "field 'ivPortrait'", ImageView.class);
    target.tvAccount = Utils.findRequiredViewAsType(source, R.id.tvAccount, "field 'tvAccount'", TextView.class);
    target.tvNum = Utils.findRequiredViewAsType(source, R.id.tvNum, "field 'tvNum'", TextView.class);
    target.tvOrgName = Utils.findRequiredViewAsType(source, R.id.tvOrgName, "field 'tvOrgName'", TextView.class);
    target.layoutData = Utils.findRequiredView(source, R.id.layoutData, "field 'layoutData'");
    // The empty hint is both an injected field and a click target, so it is looked up once and
    // then cast to EmptyHintView for the field.
    view = Utils.findRequiredView(source, R.id.empty_hint_view, "field 'emptyView' and method 'onClick'");
    target.emptyView = Utils.castView(view, R.id.empty_hint_view, "field 'emptyView'", EmptyHintView.class);
    viewEmptyHint = view;
    // DebouncingOnClickListener ignores a click that comes right after one it has just accepted,
    // so a double tap does not open a route or dialog twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.set_gesture_password_content_view = Utils.findRequiredView(source, R.id.set_gesture_password_content_view, "field 'set_gesture_password_content_view'");
    target.change_gesture_password_content_view = Utils.findRequiredView(source, R.id.change_gesture_password_content_view, "field 'change_gesture_password_content_view'");
    // Click-only ids: the activity has no field for them, just a listener forwarding to onClick.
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
    // Reads the target into a local before clearing the field, so a second unbind call sees null
    // and throws.
    PersonalInfoActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivPortrait = null;
    target.tvAccount = null;
    target.tvNum = null;
    target.tvOrgName = null;
    target.layoutData = null;
    target.emptyView = null;
    target.set_gesture_password_content_view = null;
    target.change_gesture_password_content_view = null;

    // Each anonymous listener captures the target, so removing it stops these views from reaching
    // the activity.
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

/*
 * Wires WebNotaritionPdfActivity's view fields and click handling to views found under a root
 * view, and undoes the wiring on unbind. The constructor looks up each view by id. tv_cg, tv_yw,
 * tv_rebuild and tv_notary_list each fill a field and also send clicks to click(View), while
 * tv_edit and img only send clicks. Each clickable view is kept in a private field so unbind can
 * remove its listener. A lookup throws if a required view is absent from the layout.
 */
package com.telrevex.pro.ui.web;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.pro.R;

import jacky.widget.X5WebView;

public class WebNotaritionPdfActivity_ViewBinding implements Unbinder {
  private WebNotaritionPdfActivity target;

  /**
   * Held so unbind can remove the click listeners; img and tv_edit have no field in the activity,
   * so these references are the only ones kept.
   */
  private View cgButtonView;

  private View ywButtonView;

  private View rebuildButtonView;

  private View notaryListButtonView;

  private View editButtonView;

  private View backButtonView;

  @UiThread
  public WebNotaritionPdfActivity_ViewBinding(WebNotaritionPdfActivity target) {
    // With no root given, the search starts at the window's decor view, which contains the
    // activity's whole layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public WebNotaritionPdfActivity_ViewBinding(final WebNotaritionPdfActivity target, View source) {
    this.target = target;

    // Reused for each view that both fills a field and takes clicks, before it is cast to its
    // field type.
    View view;
    target.x5WebView = Utils.findRequiredViewAsType(source, R.id.web_view, "field 'x5WebView'", X5WebView.class);
    view = Utils.findRequiredView(source, R.id.tv_cg, "field 'tvCg' and method 'click'");
    target.tvCg = Utils.castView(view, R.id.tv_cg, "field 'tvCg'", TextView.class);
    cgButtonView = view;
    // All six clickable views share one handler, click(View), which switches on the view's id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_yw, "field 'tvYw' and method 'click'");
    target.tvYw = Utils.castView(view, R.id.tv_yw, "field 'tvYw'", TextView.class);
    ywButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    target.vgBottom = Utils.findRequiredViewAsType(source, R.id.vg_bottonm, "field 'vgBottom'", ViewGroup.class);
    view = Utils.findRequiredView(source, R.id.tv_rebuild, "field 'tvRebuild' and method 'click'");
    target.tvRebuild = Utils.castView(view, R.id.tv_rebuild, "field 'tvRebuild'", TextView.class);
    rebuildButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_notary_list, "field 'tvNotaryList' and method 'click'");
    target.tvNotaryList = Utils.castView(view, R.id.tv_notary_list, "field 'tvNotaryList'", TextView.class);
    notaryListButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    target.tvTitleCg = Utils.findRequiredViewAsType(source, R.id.tv_title_cg, "field 'tvTitleCg'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_edit, "method 'click'");
    editButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.img, "method 'click'");
    backButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Clears target first, so a second call throws instead of running twice. It then nulls the
    // activity's view fields and detaches every listener, so no listener still holds the activity.
    WebNotaritionPdfActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.x5WebView = null;
    target.tvCg = null;
    target.tvYw = null;
    target.vgBottom = null;
    target.tvRebuild = null;
    target.tvNotaryList = null;
    target.tvTitleCg = null;

    cgButtonView.setOnClickListener(null);
    cgButtonView = null;
    ywButtonView.setOnClickListener(null);
    ywButtonView = null;
    rebuildButtonView.setOnClickListener(null);
    rebuildButtonView = null;
    notaryListButtonView.setOnClickListener(null);
    notaryListButtonView = null;
    editButtonView.setOnClickListener(null);
    editButtonView = null;
    backButtonView.setOnClickListener(null);
    backButtonView = null;
  }
}

/*
 * Binds the activity's layout views by id onto its public fields and sends clicks from seven views
 * to its single click method through debouncing listeners. unbind clears those fields and detaches
 * each listener, and it may run only once per binding.
 */
package com.telrevex.pro.ui.web;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.pro.R;

import jacky.widget.X5WebView;

public class WebDocRecordActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which marks this binding as already cleared.
   */
  private WebDocRecordActivity target;

  /**
   * Each clickable view is kept so that unbind can detach its listener.
   */
  private View viewTvOriginal;

  private View viewTvSigned;

  private View viewTvUpdate;

  private View viewTvRefresh;

  private View viewTvSignedTypePdf;

  private View viewTvSignedTypePic;

  private View viewImg;

  @UiThread
  public WebDocRecordActivity_ViewBinding(WebDocRecordActivity target) {
    // Uses the window's decor view as the search root, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public WebDocRecordActivity_ViewBinding(final WebDocRecordActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails with the quoted field description when the id is absent from the
    // layout.
    target.x5WebView = Utils.findRequiredViewAsType(source, R.id.web_view, "field 'x5WebView'", X5WebView.class);
    view = Utils.findRequiredView(source, R.id.tv_original, "field 'tvOriginal' and method 'click'");
    target.tvOriginal = Utils.castView(view, R.id.tv_original, "field 'tvOriginal'", TextView.class);
    viewTvOriginal = view;
    // The debouncing listener drops a click that comes too soon after another. Every clickable
    // view funnels into target.click, which switches on the view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_signed, "field 'tvSigned' and method 'click'");
    target.tvSigned = Utils.castView(view, R.id.tv_signed, "field 'tvSigned'", TextView.class);
    viewTvSigned = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    // The bottom group is bound as a field only, with no click handler.
    target.vgBottom = Utils.findRequiredViewAsType(source, R.id.vg_bottonm, "field 'vgBottom'", ViewGroup.class);
    view = Utils.findRequiredView(source, R.id.tv_update, "field 'tvUpdate' and method 'click'");
    target.tvUpdate = Utils.castView(view, R.id.tv_update, "field 'tvUpdate'", TextView.class);
    viewTvUpdate = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_refresh, "field 'tvRefresh' and method 'click'");
    target.tvRefresh = Utils.castView(view, R.id.tv_refresh, "field 'tvRefresh'", TextView.class);
    viewTvRefresh = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    // The sub-mode bar and the reader view are plain View fields that are only shown or hidden.
    target.signedTypeView = Utils.findRequiredView(source, R.id.signed_type_view, "field 'signedTypeView'");
    view = Utils.findRequiredView(source, R.id.tv_signed_type_pdf, "field 'tvSignedTypePdf' and method 'click'");
    target.tvSignedTypePdf = Utils.castView(view, R.id.tv_signed_type_pdf, "field 'tvSignedTypePdf'", TextView.class);
    viewTvSignedTypePdf = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_signed_type_pic, "field 'tvSignedTypePic' and method 'click'");
    target.tvSignedTypePic = Utils.castView(view, R.id.tv_signed_type_pic, "field 'tvSignedTypePic'", TextView.class);
    viewTvSignedTypePic = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    target.imgSignedTypePic = Utils.findRequiredViewAsType(source, R.id.img_signed_type_pic, "field 'imgSignedTypePic'", ImageView.class);
    target.fileReaderView = Utils.findRequiredView(source, R.id.file_reader_view, "field 'fileReaderView'");
    // The close image has no field; only its click is bound.
    view = Utils.findRequiredView(source, R.id.img, "method 'click'");
    viewImg = view;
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
    WebDocRecordActivity target = this.target;
    // A second call throws, because target was nulled by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.x5WebView = null;
    target.tvOriginal = null;
    target.tvSigned = null;
    target.vgBottom = null;
    target.tvUpdate = null;
    target.tvRefresh = null;
    target.signedTypeView = null;
    target.tvSignedTypePdf = null;
    target.tvSignedTypePic = null;
    target.imgSignedTypePic = null;
    target.fileReaderView = null;

    // Listeners are detached before the references are dropped, so the views no longer hold the
    // activity.
    viewTvOriginal.setOnClickListener(null);
    viewTvOriginal = null;
    viewTvSigned.setOnClickListener(null);
    viewTvSigned = null;
    viewTvUpdate.setOnClickListener(null);
    viewTvUpdate = null;
    viewTvRefresh.setOnClickListener(null);
    viewTvRefresh = null;
    viewTvSignedTypePdf.setOnClickListener(null);
    viewTvSignedTypePdf = null;
    viewTvSignedTypePic.setOnClickListener(null);
    viewTvSignedTypePic = null;
    viewImg.setOnClickListener(null);
    viewImg = null;
  }
}

/*
 * Binds the web view declared in the layout to WebPdfActivity's x5WebView field and clears that
 * field on unbind, after which a second unbind throws.
 */
package com.telrevex.pro.ui.web;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telrevex.pro.R;

import jacky.widget.X5WebView;

public class WebPdfActivity_ViewBinding implements Unbinder {
  private WebPdfActivity pdfActivity;

  @UiThread
  public WebPdfActivity_ViewBinding(WebPdfActivity target) {
    // Uses the window's decor view as the root for the view lookup.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public WebPdfActivity_ViewBinding(WebPdfActivity pdfActivity, View source) {
    this.pdfActivity = pdfActivity;

    // Fails if the layout has no web_view or it is not an X5WebView.
    pdfActivity.x5WebView = Utils.findRequiredViewAsType(source, R.id.web_view, "field 'x5WebView'", X5WebView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WebPdfActivity pdfActivity = this.pdfActivity;
    if (pdfActivity == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // The reference is cleared before the field, so a repeated unbind reaches the exception above.
    this.pdfActivity = null;

    pdfActivity.x5WebView = null;
  }
}

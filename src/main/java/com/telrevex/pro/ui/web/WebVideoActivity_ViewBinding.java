/*
 * Binds the web view declared in the layout to WebVideoActivity's x5WebView field and releases it
 * on unbind, which may be called only once.
 */
package com.telrevex.pro.ui.web;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telrevex.pro.R;

import jacky.widget.X5WebView;

public class WebVideoActivity_ViewBinding implements Unbinder {
  private WebVideoActivity videoActivity;

  @UiThread
  public WebVideoActivity_ViewBinding(WebVideoActivity target) {
    // Takes the window's decor view as the root in which to look up the web view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public WebVideoActivity_ViewBinding(WebVideoActivity videoActivity, View source) {
    this.videoActivity = videoActivity;

    // Throws if web_view is missing from the layout or is not an X5WebView.
    videoActivity.x5WebView = Utils.findRequiredViewAsType(source, R.id.web_view, "field 'x5WebView'", X5WebView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WebVideoActivity videoActivity = this.videoActivity;
    if (videoActivity == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // The reference is cleared first, so any later unbind call throws IllegalStateException.
    this.videoActivity = null;

    videoActivity.x5WebView = null;
  }
}

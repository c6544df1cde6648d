/*
 * Assigns the activity's web view and reader view fields by looking up their ids in a view
 * hierarchy, and clears both fields on unbind. The one-argument constructor uses the window's
 * decor view as the root.
 */
package com.telrevex.pro.ui.web;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import com.telrevex.pro.R;

import jacky.widget.X5ReaderView;
import jacky.widget.X5WebView;

public class WebDocEditActivity_ViewBinding implements Unbinder {
    private WebDocEditActivity target;

    @UiThread
    public WebDocEditActivity_ViewBinding(WebDocEditActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public WebDocEditActivity_ViewBinding(WebDocEditActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if an id is missing or the view has another type, so the
        // layout must contain both views.
        target.x5WebView = Utils.findRequiredViewAsType(source, R.id.web_view, "field 'x5WebView'", X5WebView.class);
        target.x5ReaderView = Utils.findRequiredViewAsType(source, R.id.file_reader_view, "field 'x5ReaderView'", X5ReaderView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        WebDocEditActivity target = this.target;
        // A second unbind throws rather than silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.x5WebView = null;
        target.x5ReaderView = null;
    }
}

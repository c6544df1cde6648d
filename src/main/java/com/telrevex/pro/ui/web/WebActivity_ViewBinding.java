/*
 * Finds WebActivity's web view and file reader view by id and assigns them to its public fields.
 * Butterknife's findRequiredViewAsType throws if a view is missing or has the wrong type. unbind
 * clears both fields and can be called only once.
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

public class WebActivity_ViewBinding implements Unbinder {
    private WebActivity target;

    @UiThread
    public WebActivity_ViewBinding(WebActivity target) {
        // With no root given, the lookup starts from the activity window's decor view.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public WebActivity_ViewBinding(WebActivity target, View source) {
        this.target = target;
        target.x5WebView = Utils.findRequiredViewAsType(source, R.id.web_view, "field 'x5WebView'", X5WebView.class);
        target.x5ReaderView = Utils.findRequiredViewAsType(source, R.id.file_reader_view, "field 'x5ReaderView'", X5ReaderView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        WebActivity target = this.target;
        // A second unbind finds target already cleared and throws.
        if(target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            target.x5WebView = null;
            target.x5ReaderView = null;
        }
    }
}

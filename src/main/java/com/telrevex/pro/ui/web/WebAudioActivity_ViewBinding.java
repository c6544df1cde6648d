/*
 * Finds WebAudioActivity's web view by id and assigns it to the public x5WebView field, throwing
 * through findRequiredViewAsType if the view is missing or has the wrong type. unbind clears the
 * field and can be called only once.
 */
package com.telrevex.pro.ui.web;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import com.telrevex.pro.R;

import jacky.widget.X5WebView;

public class WebAudioActivity_ViewBinding implements Unbinder {
    private WebAudioActivity target;

    @UiThread
    public WebAudioActivity_ViewBinding(WebAudioActivity target) {
        // With no root given, the lookup starts from the activity window's decor view.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public WebAudioActivity_ViewBinding(WebAudioActivity target, View source) {
        this.target = target;
        target.x5WebView = Utils.findRequiredViewAsType(source, R.id.web_view, "field 'x5WebView'", X5WebView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        WebAudioActivity target = this.target;
        // A second unbind finds target already cleared and throws.
        if(target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            target.x5WebView = null;
        }
    }
}

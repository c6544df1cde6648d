/*
 * Binds MainActivity's three bottom radio buttons and its fragment container from the layout;
 * unbind clears those fields, and a second unbind throws.
 */
package com.telrevex.pro.ui.main;

import android.view.View;
import android.widget.RadioButton;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telrevex.pro.R;

public class MainActivity_ViewBinding implements Unbinder {
    private MainActivity target;

    @UiThread
    public MainActivity_ViewBinding(MainActivity target) {
        // Given only the activity, views are looked up under its window's decor view, so the
        // content layout must already be set.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public MainActivity_ViewBinding(MainActivity target, View source) {
        this.target = target;
        target.btnHome = Utils.findRequiredViewAsType(source, R.id.button1, "field 'btnHome'", RadioButton.class);
        target.btnBusiniss = Utils.findRequiredViewAsType(source, R.id.button2, "field 'btnBusiniss'", RadioButton.class);
        target.btnTools = Utils.findRequiredViewAsType(source, R.id.button3, "field 'btnTools'", RadioButton.class);
        target.mContainer = Utils.findRequiredView(source, R.id.layout_container, "field 'mContainer'");
    }

    @Override
    @CallSuper
    public void unbind() {
        MainActivity target = this.target;
        // A null target means unbind already ran once.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.btnHome = null;
        target.btnBusiniss = null;
        target.btnTools = null;
        target.mContainer = null;
    }
}

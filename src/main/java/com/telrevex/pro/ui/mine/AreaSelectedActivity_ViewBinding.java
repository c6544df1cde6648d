package com.telrevex.pro.ui.mine;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import com.telrevex.pro.R;

/**
 * Binds AreaSelectedActivity's recycler view from the window's decor view.
 */
public class AreaSelectedActivity_ViewBinding implements Unbinder {
    private AreaSelectedActivity target;

    @UiThread
    public AreaSelectedActivity_ViewBinding(AreaSelectedActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public AreaSelectedActivity_ViewBinding(AreaSelectedActivity target, View source) {
        this.target = target;

        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        AreaSelectedActivity target = this.target;
        // Unbinding twice throws, since target is cleared on first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.recyclerView = null;
    }
}

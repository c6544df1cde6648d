package com.telrevex.pro.ui.mine;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import b.b.i_2;
import b.b.w0;

import butterknife.Unbinder;

import c.c.e_2;

import com.telrevex.pro.R;

/**
 * Binds AreaSelectedActivity's recycler view from the window's decor view.
 */
public class AreaSelectedActivity_ViewBinding implements Unbinder {
    private AreaSelectedActivity target;

    @w0
    public AreaSelectedActivity_ViewBinding(AreaSelectedActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @w0
    public AreaSelectedActivity_ViewBinding(AreaSelectedActivity target, View source) {
        this.target = target;

        target.recyclerView = e_2.f(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    }

    @Override
    @i_2
    public void unbind() {
        AreaSelectedActivity target = this.target;
        // Unbinding twice throws, since target is cleared on first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.recyclerView = null;
    }
}

/*
 * Connects RemoteOrderFragment to its layout. The constructor looks up the refresh layout, the
 * recycler view and the empty-state text by id under the given root, and stores them in the
 * fragment's fields. unbind sets those fields back to null.
 */
package com.telrevex.pro.ui.order;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telrevex.pro.R;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

public class RemoteOrderFragment_ViewBinding implements Unbinder {
    private RemoteOrderFragment target;

    @UiThread
    public RemoteOrderFragment_ViewBinding(RemoteOrderFragment target, View source) {
        this.target = target;
        // findRequiredViewAsType fails, naming the quoted field, when the id is missing or the
        // view has another type.
        target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'mRefreshLayout'", TwinklingRefreshLayout.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
        target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'mEmptyView'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        RemoteOrderFragment target = this.target;
        // A second unbind finds the target already cleared and throws instead of silently doing
        // nothing.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mRefreshLayout = null;
        target.mRecyclerView = null;
        target.mEmptyView = null;
    }
}

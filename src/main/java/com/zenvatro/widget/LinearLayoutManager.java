/*
 * Same constructors as the androidx manager; only the layout pass and predictive item animations
 * differ, and both changes target the one crash.
 */
package com.zenvatro.widget;

import android.content.Context;
import android.util.Log;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView's linear layout manager that survives the "Inconsistency detected" crash: when the
 * adapter's data changed without a matching notify call, the layout pass is logged and skipped
 * instead of taking the app down; the next notify lays the list out again.
 */
public class LinearLayoutManager extends androidx.recyclerview.widget.LinearLayoutManager {

    private static final String TAG = "LinearLayoutManager";

    public LinearLayoutManager(Context context) {
        super(context);
    }

    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Only IndexOutOfBoundsException is caught, so any other exception still propagates. A
        // skipped pass leaves the visible children where the previous layout placed them until
        // RecyclerView lays out again.
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Log.w(TAG, "layout skipped, adapter data out of sync", e);
        }
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        // Predictive animations replay stale positions, the usual source of the crash above.
        return false;
    }
}

/*
 * Subclasses override onViewClick or doClick, because onClick is final and does the gating.
 */
package base.click;

import android.view.View;

/**
 * A click listener that takes one click at a time: further clicks arriving before the current
 * one has been handled and the screen drawn again (double taps) are dropped.
 * Override {@link #onViewClick(View)} (or {@link #doClick(View)}, the name the view bindings use).
 */
public abstract class ClickListener implements View.OnClickListener {

    /**
     * Static, so one click anywhere blocks every ClickListener until the posted task runs on a
     * later pass of the main loop.
     */
    private static boolean enabled = true;
    private static final Runnable ENABLE_AGAIN = () -> enabled = true;

    @Override
    public final void onClick(View v) {
        if (enabled) {
            enabled = false;
            v.post(ENABLE_AGAIN);
            doClick(v);
        }
    }

    public void doClick(View v) {
        onViewClick(v);
    }

    public void onViewClick(View v) {
    }
}

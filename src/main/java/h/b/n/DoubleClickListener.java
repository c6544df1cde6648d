/*
 * A single no-argument callback; the implementer decides what the double tap does.
 */
package h.b.n;

/**
 * Called when the camera preview is tapped twice on the focus marker.
 */
public interface DoubleClickListener {

    void onDoubleClick();
}

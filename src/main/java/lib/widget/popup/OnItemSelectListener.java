package lib.widget.popup;

/**
 * Told which entry of a pick popup was chosen.
 */
public interface OnItemSelectListener {
    void onSelected(int position, PopupItem item);
}

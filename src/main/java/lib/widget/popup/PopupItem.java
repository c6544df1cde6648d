package lib.widget.popup;

/**
 * An entry of a pick popup: the text it shows.
 */
public class PopupItem {

    private final String text;

    public PopupItem(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    @Override
    public String toString() {
        return text == null ? "" : text;
    }
}

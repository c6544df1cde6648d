/*
 * Delegates to DataUtils.toLong, so the same parse-then-truncate rules and the 0 fallback apply.
 */
package d.l.g;

/**
 * Reads numbers sent as text, see {@link DataUtils}.
 */
public final class NumberParser {

    private NumberParser() {
    }

    /** The whole number in the text; 0 when it is empty or not a number. */
    public static long toLong(String text) {
        return DataUtils.toLong(text);
    }
}

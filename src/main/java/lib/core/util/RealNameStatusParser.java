package lib.core.util;

import android.text.TextUtils;

/**
 * Reads the real-name audit state the server sends as text.
 */
public final class RealNameStatusParser {

    /** The code of "not verified", used for a missing or unreadable state. */
    public static final int NOT_VERIFIED = 99;

    private RealNameStatusParser() {
    }

    public static int parse(String auditState) {
        if (TextUtils.isEmpty(auditState)) {
            return NOT_VERIFIED;
        }
        try {
            return Integer.parseInt(auditState.trim());
        } catch (NumberFormatException e) {
            return NOT_VERIFIED;
        }
    }
}

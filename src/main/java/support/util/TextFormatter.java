/*
 * Masks identity numbers for display.
 */
package support.util;

/**
 * Display forms of personal data.
 */
public final class TextFormatter {

    private TextFormatter() {
    }

    /**
     * An ID number with its middle hidden: the first 6 and the last 4 characters stay, e.g.
     * "110101********1234". Shorter texts (such as a "--" placeholder) are shown as they are.
     */
    public static String formatIdNo(String idNo) {
        // Null and texts under 15 characters come back unchanged.
        if (idNo == null || idNo.length() < 15) {
            return idNo;
        }
        StringBuilder sb = new StringBuilder(idNo.length());
        sb.append(idNo, 0, 6);
        // Replaces every character between the first 6 and the last 4, so 18 characters give 8
        // stars and 15 give 5.
        for (int i = 6; i < idNo.length() - 4; i++) {
            sb.append('*');
        }
        sb.append(idNo.substring(idNo.length() - 4));
        return sb.toString();
    }
}

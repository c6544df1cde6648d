/*
 * Validates the fields of an identity document form: the number is passed to AppUtils.isIdCard,
 * and a validity period is parsed strictly and compared with the start of the current day.
 */
package helper.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import jacky.utils.AppUtils;

/**
 * Checks of the ID card form.
 */
public final class ValidationUtils {

    /** How an ID card without an end date says so. */
    private static final String LONG_TERM = "长期";

    private ValidationUtils() {
    }

    public static boolean isIdCardNumber(String idNo) {
        return AppUtils.isIdCard(idNo);
    }

    /**
     * Whether a validity period in the pattern is well formed and still running today: the start
     * is not after today and the end (or "长期", long term) is not before it.
     */
    public static boolean isValidPeriod(String start, String end, String pattern) {
        if (TextUtils.isEmpty(start) || TextUtils.isEmpty(end)) {
            return false;
        }
        // Non-lenient parsing rejects values such as a thirteenth month or a 32nd day instead of
        // rolling them over, and text not matching the pattern throws and so yields false.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
        format.setLenient(false);
        Date today = startOfToday();
        try {
            Date from = format.parse(start.trim());
            if (from == null || from.after(today)) {
                return false;
            }
            // The long-term marker is checked only after the start has passed, so an open-ended
            // period still needs a valid start.
            if (LONG_TERM.equals(end.trim())) {
                return true;
            }
            Date to = format.parse(end.trim());
            // An end equal to today's date parses to midnight, the same instant as today, so it
            // still counts as running.
            return to != null && !to.before(today) && !to.before(from);
        } catch (ParseException e) {
            return false;
        }
    }

    /**
     * Midnight of the current day in the default time zone, so comparisons ignore the time of day.
     */
    private static Date startOfToday() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }
}

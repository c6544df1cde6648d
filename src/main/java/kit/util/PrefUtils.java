/*
 * Static int reads and writes forwarded to PreferenceUtils, keyed by preference file name and key;
 * the class keeps no state of its own.
 */
package kit.util;

import jacky.utils.PreferenceUtils;

/**
 * Int settings kept in named preference files, through {@link PreferenceUtils}.
 */
public final class PrefUtils {

    private PrefUtils() {
    }

    public static int getInt(String file, String key, int defaultValue) {
        return PreferenceUtils.getInt(file, key, defaultValue);
    }

    public static void putInt(String file, String key, int value) {
        PreferenceUtils.put(file, key, value);
    }
}

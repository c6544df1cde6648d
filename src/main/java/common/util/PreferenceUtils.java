/*
 * Routes the screens' preference calls to jacky.utils.PreferenceUtils, passing the file name and
 * key unchanged. The typed put methods all use the library's overloaded put, while the Pair
 * varargs form uses its putString.
 */
package common.util;

import androidx.core.util.Pair;

/**
 * Named-file preferences, read and written through {@link jacky.utils.PreferenceUtils}.
 */
public final class PreferenceUtils {

    private PreferenceUtils() {
    }

    public static String getString(String file, String key) {
        return jacky.utils.PreferenceUtils.getString(file, key);
    }

    public static void putString(String file, String key, String value) {
        jacky.utils.PreferenceUtils.put(file, key, value);
    }

    public static boolean getBoolean(String file, String key) {
        return jacky.utils.PreferenceUtils.getBoolean(file, key);
    }

    /**
     * Passes the caller's default through; the two-argument form leaves the choice to the library.
     */
    public static boolean getBoolean(String file, String key, boolean defaultValue) {
        return jacky.utils.PreferenceUtils.getBoolean(file, key, defaultValue);
    }

    public static void putBoolean(String file, String key, boolean value) {
        jacky.utils.PreferenceUtils.put(file, key, value);
    }

    public static int getInt(String file, String key) {
        return jacky.utils.PreferenceUtils.getInt(file, key);
    }

    public static void putInt(String file, String key, int value) {
        jacky.utils.PreferenceUtils.put(file, key, value);
    }

    /** Writes several strings in one commit. */
    @SafeVarargs
    public static void put(String file, Pair<String, String>... values) {
        // Each Pair is a key with its value, and the whole array goes to the library in a single
        // call.
        jacky.utils.PreferenceUtils.putString(file, values);
    }
}

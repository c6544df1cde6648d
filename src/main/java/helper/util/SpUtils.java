/*
 * Thin static façade that passes every read and write straight to PreferenceUtils, keyed by a
 * preference file name and a key; it keeps no state of its own, so defaults and storage behaviour
 * are whatever PreferenceUtils does.
 */
package helper.util;

import android.content.SharedPreferences;

import androidx.core.util.Pair;

import jacky.utils.PreferenceUtils;

/**
 * Named-file preferences, read and written through {@link PreferenceUtils}.
 */
public final class SpUtils {

    private SpUtils() {
    }

    public static SharedPreferences.Editor edit(String file) {
        return PreferenceUtils.getEditor(file);
    }

    /**
     * Identical to getString: both read through PreferenceUtils.getString.
     */
    public static String get(String file, String key) {
        return PreferenceUtils.getString(file, key);
    }

    public static String getString(String file, String key) {
        return PreferenceUtils.getString(file, key);
    }

    public static int getInt(String file, String key) {
        // No default is passed here, so the value for a missing key is whatever
        // PreferenceUtils.getInt picks.
        return PreferenceUtils.getInt(file, key);
    }

    public static int getInt(String file, String key, int defaultValue) {
        return PreferenceUtils.getInt(file, key, defaultValue);
    }

    public static boolean getBoolean(String file, String key) {
        return PreferenceUtils.getBoolean(file, key);
    }

    public static boolean getBoolean(String file, String key, boolean defaultValue) {
        return PreferenceUtils.getBoolean(file, key, defaultValue);
    }

    public static void put(String file, String key, String value) {
        PreferenceUtils.put(file, key, value);
    }

    public static void put(String file, String key, int value) {
        PreferenceUtils.put(file, key, value);
    }

    public static void put(String file, String key, boolean value) {
        PreferenceUtils.put(file, key, value);
    }

    /**
     * Same write as put(file, key, boolean).
     */
    public static void putBoolean(String file, String key, boolean value) {
        PreferenceUtils.put(file, key, value);
    }

    /** Writes several strings in one commit. */
    @SafeVarargs
    public static void putStrings(String file, Pair<String, String>... values) {
        // The varargs array is handed over as is; with no pairs it is an empty array, and what
        // that writes is up to PreferenceUtils.
        PreferenceUtils.putString(file, values);
    }

    /** Writes several ints in one commit. */
    @SafeVarargs
    public static void putInts(String file, Pair<String, Integer>... values) {
        PreferenceUtils.putInt(file, values);
    }
}

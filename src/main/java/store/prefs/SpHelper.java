package store.prefs;

import jacky.utils.PreferenceUtils;

/**
 * Boolean switches kept in named preference files, through {@link PreferenceUtils}.
 */
public final class SpHelper {

    private SpHelper() {
    }

    public static boolean getBoolean(String file, String key) {
        return PreferenceUtils.getBoolean(file, key);
    }

    public static boolean getBooleanOrDefault(String file, String key, boolean defaultValue) {
        return PreferenceUtils.getBoolean(file, key, defaultValue);
    }

    public static boolean get(String file, String key, boolean defaultValue) {
        return PreferenceUtils.getBoolean(file, key, defaultValue);
    }

    public static void putBoolean(String file, String key, boolean value) {
        PreferenceUtils.put(file, key, value);
    }

    public static void put(String file, String key, boolean value) {
        PreferenceUtils.put(file, key, value);
    }
}

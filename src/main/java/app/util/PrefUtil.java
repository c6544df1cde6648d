/*
 * One static read of a boolean setting, passed unchanged to PreferenceUtils with its file, key and
 * default.
 */
package app.util;

import jacky.utils.PreferenceUtils;

/**
 * Reads boolean settings from named preference files, through {@link PreferenceUtils}.
 */
public final class PrefUtil {

    private PrefUtil() {
    }

    public static boolean getBoolean(String file, String key, boolean defaultValue) {
        return PreferenceUtils.getBoolean(file, key, defaultValue);
    }
}

/*
 * Lenient readers for the loosely typed argument maps that arrive over the method channel. Each
 * keyed getter converts the value through toString and returns null instead of throwing when the
 * key is missing, the map is null or parsing fails. The class also provides string emptiness
 * checks and a recursive file deleter.
 */
package com.tencent.log;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

class Utils {

    static Integer getInt(Map<?, ?> params, String key) {
        try {
            Object value = params.get(key);
            if (value != null) {
                // Parses the string form, so a Dart int, a Long or a numeric string all work: "7"
                // gives 7, while 7.5 or a value beyond int range gives null.
                return Integer.valueOf(value.toString());
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    static Long getLong(Map<?, ?> params, String key) {
        try {
            Object value = params.get(key);
            if (value != null) {
                return Long.valueOf(value.toString());
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    static String getString(Map<?, ?> params, String key) {
        try {
            Object value = params.get(key);
            if (value != null) {
                return value.toString();
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Unlike the keyed getter, this maps null to an empty string rather than null.
     */
    static String getString(Object value) {
        if (value == null) {
            return "";
        }
        return value.toString();
    }

    static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    static Map<String, String> getStringMap(Map<?, ?> params, String key) {
        try {
            // A non-map value fails the cast and yields null; keys and values are converted to
            // strings, so a null value becomes an empty string.
            Map<?, ?> value = (Map<?, ?>) params.get(key);
            if (value == null) {
                return null;
            }
            Map<String, String> result = new HashMap<>();
            for (Object k : value.keySet()) {
                result.put(getString(k), getString(value.get(k)));
            }
            return result;
        } catch (Exception ignore) {
        }
        return null;
    }

    /**
     * Children are always removed, and self decides whether the given file or directory is deleted
     * as well, so false empties a directory but keeps it; delete results are ignored.
     */
    static void deleteRecursive(File fileOrDirectory, boolean self) {
        if (fileOrDirectory == null) {
            return;
        }

        if (fileOrDirectory.isDirectory()) {
            File[] children = fileOrDirectory.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursive(child, true);
                }
            }
        }
        if (self) {
            fileOrDirectory.delete();
        }
    }
}

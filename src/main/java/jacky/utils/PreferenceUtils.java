/*
 * Thin wrapper over private-mode SharedPreferences on the App instance, addressed by file name and
 * key. The single-value put methods write with apply, which returns at once and persists in the
 * background. The varargs putInt, putBool and putString, along with remove and clearAll, use
 * commit, which writes synchronously on the calling thread. Getters without a default fall back to
 * 0, "" or false.
 */
package jacky.utils;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.core.util.Pair;

import com.telrevex.pro.App;

/**
 * SharedPreferences封装类
 */
public final class PreferenceUtils {

    private PreferenceUtils() {

    }

    /**
     * Every call goes through App.getInstance(), so these methods need the application instance to
     * exist first.
     */
    public static SharedPreferences get(String file) {
        return App.getInstance().getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static SharedPreferences.Editor getEditor(String file) {
        return get(file).edit();
    }

    public static int getInt(String file, String key) {
        return getInt(file, key, 0);
    }

    public static int getInt(String file, String key, int defaultValue) {
        return get(file).getInt(key, defaultValue);
    }

    public static void put(String file, String key, int value) {
        // apply returns before the disk write finishes, but later reads in the same process
        // already see the value.
        getEditor(file).putInt(key, value).apply();
    }


    public static String getString(String file, String key) {
        return getString(file, key, "");
    }

    public static String getString(String file, String key, String defaultValue) {
        return get(file).getString(key, defaultValue);
    }

    public static void put(String file, String key, String value) {
        getEditor(file).putString(key, value).apply();
    }


    public static boolean getBoolean(String file, String key) {
        return getBoolean(file, key, false);
    }

    public static boolean getBoolean(String file, String key, boolean defaultValue) {
        return get(file).getBoolean(key, defaultValue);
    }

    public static void put(String file, String key, boolean value) {
        getEditor(file).putBoolean(key, value).apply();
    }

    @SafeVarargs
    public static void putInt(String file, Pair<String, Integer>... values) {
        // A null array is skipped. An empty one commits an edit that changes nothing. All pairs go
        // through one editor, so they are written together by a single commit.
        if (values != null) {
            SharedPreferences.Editor edit = getEditor(file);
            for (Pair<String, Integer> p : values) {
                edit.putInt(p.first, p.second);
            }
            edit.commit();
        }
    }

    @SafeVarargs
    public static void putBool(String file, Pair<String, Boolean>... values) {
        if (values != null) {
            SharedPreferences.Editor edit = getEditor(file);
            for (Pair<String, Boolean> p : values) {
                edit.putBoolean(p.first, p.second);
            }
            // commit blocks until the write finishes, so calling this on the main thread waits for
            // disk.
            edit.commit();
        }
    }

    @SafeVarargs
    public static void putString(String file, Pair<String, String>... values) {
        if (values != null) {
            SharedPreferences.Editor edit = getEditor(file);
            for (Pair<String, String> p : values) {
                edit.putString(p.first, p.second);
            }
            edit.commit();
        }
    }

    public static void remove(String file, String key) {
        SharedPreferences.Editor editor = getEditor(file);
        editor.remove(key);
        // Removing a key that does not exist still commits, with no change.
        editor.commit();
    }

    public static void clearAll(String file) {
        SharedPreferences.Editor editor = getEditor(file);
        // Clears every key in this one file only. Other preference files are untouched.
        editor.clear();
        editor.commit();
    }
}

/*
 * Keeps app-wide values in a static ConcurrentHashMap that lasts as long as the process, so any
 * thread may put values without extra locking.
 */
package common.kit.cache;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Values kept for the life of the app process (not saved), by key.
 */
public final class CacheHelper {

    private static final ConcurrentHashMap<String, Object> VALUES = new ConcurrentHashMap<>();

    private CacheHelper() {
    }

    /** Keeps the value under the key, replacing an older one; a null value removes the key. */
    public static void put(String key, Object value) {
        // ConcurrentHashMap throws NullPointerException for null keys and values, so a null key is
        // ignored here.
        if (key == null) {
            return;
        }
        // A null value is turned into a removal for the same reason.
        if (value == null) {
            VALUES.remove(key);
        } else {
            VALUES.put(key, value);
        }
    }
}

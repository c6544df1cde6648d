package com.zenvatro.table;

/**
 * Marker for beans whose fields are read and written by name (Gson, the local tables),
 * so the shrinker keeps their members as they are.
 */
public interface Unproguard {
}

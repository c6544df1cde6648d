/*
 * Reads ints and strings out of Gson trees and returns a default instead of failing when a member
 * is missing, JSON null or of the wrong kind.
 */
package com.telrevex.pro.ui.interview.video.service;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

public class SafeJson {

    /**
     * Returns defVal for null, JSON null, an object or array, or a primitive that getAsInt cannot
     * convert. For example, the string "abc" throws inside getAsInt and yields defVal.
     */
    private static int getInt(JsonElement element, int defVal) {
        if (null != element && !element.isJsonNull() && element.isJsonPrimitive()) {
            int value;
            try {
                value = element.getAsJsonPrimitive().getAsInt();
            } catch (Exception e) {
                return defVal;
            }
            return value;
        }
        return defVal;
    }

    public static int getInt(JsonElement element, String key, int defValue) {
        if (null != element && !element.isJsonNull() && element.isJsonObject()) {
            return getInt(element.getAsJsonObject().get(key), defValue);
        }
        return defValue;
    }

    /**
     * object must not be null because get is called on it directly. A string member comes back
     * unquoted, a number or boolean as its JSON text (12 gives "12"), an object or array as
     * serialised JSON, and a missing or JSON-null member as null.
     */
    public static String getString(JsonObject object, String key) {
        JsonElement element = object.get(key);
        if (null != element && !element.isJsonNull()) {
            if (element.isJsonPrimitive()) {
                JsonPrimitive primitive = element.getAsJsonPrimitive();
                if (primitive.isString()) {
                    return primitive.getAsString();
                }
                return primitive.toString();
            }
            return element.toString();
        }
        return null;
    }

    /**
     * Same conversion as the two-argument version, except that defVal replaces null when the
     * member is missing or JSON null.
     */
    public static String getString(JsonObject object, String key, String defVal) {
        JsonElement element = object.get(key);
        if (null != element && !element.isJsonNull()) {
            if (element.isJsonPrimitive()) {
                JsonPrimitive primitive = element.getAsJsonPrimitive();
                if (primitive.isString()) {
                    return primitive.getAsString();
                }
                return primitive.toString();
            }
            return element.toString();
        }
        return defVal;
    }
}

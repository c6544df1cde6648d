/*
 * Reads typed values from Gson trees or plain maps, and deserializes JSON, without throwing. Each
 * getter returns the caller's default when the container or key is null, when a JsonElement is not
 * an object, or when the value has the wrong shape. Each fromJson returns null for empty input or
 * a parse failure. Overloads without a default delegate with 0, "" or false. One shared Gson
 * instance serves all fromJson calls.
 */
package jacky.utils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * 安全的Json解析
 *
 */
public class JsonUtils {

    /**
     * Created once and reused by every fromJson overload rather than built per call.
     */
    private static final Gson defaultGson = new Gson();

    public static int getInt(JsonElement element, String key) {
        return getInt(element, key, 0);
    }

    public static int getInt(JsonElement element, String key, int defaultValue) {
        if (key == null || element == null || !element.isJsonObject()) {
            return defaultValue;
        }
        JsonObject jsonObject = (JsonObject) element;
        JsonElement field = jsonObject.get(key);
        if (field != null && field.isJsonPrimitive()) {
            JsonPrimitive jsonPrimitive = field.getAsJsonPrimitive();
            // A numeric string such as "42" parses to 42. A string such as "4.2" or "abc" makes
            // parseInt throw, which returns the default.
            if (jsonPrimitive.isString()) {
                try {
                    return Integer.parseInt(jsonPrimitive.getAsString());
                } catch (Exception e) {
                    return defaultValue;
                }
            } else if (jsonPrimitive.isNumber()) {
                // Booleans fall past both branches and return the default.
                return jsonPrimitive.getAsInt();
            }
        }
        return defaultValue;
    }

    public static int getInt(Map<String, Object> jsonMap, String key) {
        return getInt(jsonMap, key, 0);
    }

    public static int getInt(Map<String, Object> jsonMap, String key, int defaultValue) {
        if (jsonMap == null || key == null) {
            return defaultValue;
        }
        Object o = jsonMap.get(key);
        if (o == null) {
            return defaultValue;
        }
        // Only Integer boxes are returned directly. A Long or Double value reaches the String cast
        // below, which throws ClassCastException, and that is caught and turned into the default.
        if (o instanceof Integer) {
            return (int) o;
        }
        try {
            return Integer.parseInt((String) o);
        } catch (Exception e) {
        }
        return defaultValue;
    }

    public static String getString(Map<String, Object> jsonMap, String key) {
        return getString(jsonMap, key, "");
    }

    public static String getString(Map<String, Object> jsonMap, String key, String defaultValue) {
        if (jsonMap == null || key == null) {
            return defaultValue;
        }
        Object o = jsonMap.get(key);
        // Numbers and booleans are converted with toString, so 3 becomes "3" and true becomes
        // "true". Nested maps, lists and absent keys give the default.
        if (o instanceof String || o instanceof Number || o instanceof Boolean) {
            return o.toString();
        }
        return defaultValue;
    }

    public static String getString(JsonElement element, String key) {
        return getString(element, key, "");
    }

    public static String getString(JsonElement element, String key, String defaultValue) {
        if (key == null || element == null || !element.isJsonObject()) {
            return defaultValue;
        }
        JsonObject jsonObject = (JsonObject) element;
        JsonElement field = jsonObject.get(key);
        if (field != null && field.isJsonPrimitive()) {
            // getAsString also converts number and boolean primitives, so a value of 5 returns
            // "5".
            return field.getAsString();
        }
        return defaultValue;
    }

    public static boolean getBoolean(JsonElement element, String key) {
        return getBoolean(element, key, false);
    }

    public static boolean getBoolean(JsonElement element, String key, boolean defaultValue) {
        if (key == null || element == null || !element.isJsonObject()) {
            return defaultValue;
        }
        JsonObject jsonObject = (JsonObject) element;
        JsonElement field = jsonObject.get(key);
        if (field != null && field.isJsonPrimitive()) {
            JsonPrimitive jsonPrimitive = field.getAsJsonPrimitive();
            // Only a JSON boolean or the exact lowercase strings "true" and "false" count. "TRUE",
            // "1" or a number give the default.
            if (jsonPrimitive.isBoolean()) {
                return field.getAsBoolean();
            } else if (jsonPrimitive.isString()) {
                String stringFaild = jsonPrimitive.getAsString();
                if ("false".equals(stringFaild)) {
                    return false;
                } else if ("true".equals(stringFaild)) {
                    return true;
                } else {
                    return defaultValue;
                }
            }
        }
        return defaultValue;
    }

    public static <T> T fromJson(String json, Class<T> classOfT) {
        // Empty input returns null before Gson sees it, and any exception from Gson also becomes
        // null.
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return defaultGson.fromJson(json, classOfT);
        } catch (Exception e) {
            return null;
        }
    }

    public static <T> T fromJson(String json, Type typeOfT) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return defaultGson.fromJson(json, typeOfT);
        } catch (Exception e) {
            return null;
        }
    }

    public static <T> T fromJson(JsonElement jsonElement, Class<T> classOfT) {
        // An explicit JSON null is treated like a missing element and yields null.
        if (jsonElement == null || jsonElement.isJsonNull()) {
            return null;
        }
        try {
            return defaultGson.fromJson(jsonElement, classOfT);
        } catch (Exception e) {
            return null;
        }
    }

    public static <T> T fromJson(JsonElement jsonElement, Type typeOfT) {
        if (jsonElement == null || jsonElement.isJsonNull()) {
            return null;
        }
        try {
            return defaultGson.fromJson(jsonElement, typeOfT);
        } catch (Exception e) {
            return null;
        }
    }

}

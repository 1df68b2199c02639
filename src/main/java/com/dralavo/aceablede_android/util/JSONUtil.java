package com.dralavo.aceablede_android.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * org.json helpers that never throw. Missing strings come back as the text "null", the app's
 * no-value marker; missing objects and arrays come back as null.
 */
public class JSONUtil {

    public static String getString(JSONObject object, String key) {
        return getString(object, key, "null");
    }

    /** @return defaultValue (which may be null) when the object is null or the key is absent or JSON null */
    public static String getString(JSONObject object, String key, String defaultValue) {
        // isNull is true for an absent key and for JSON null alike, so both give defaultValue.
        if (object == null || object.isNull(key)) {
            return defaultValue;
        }
        // optString turns other values into text, e.g. 42 becomes "42".
        return object.optString(key, defaultValue);
    }

    /** @return the element as text (objects and arrays as their JSON text), or "null" */
    public static String getString(JSONArray array, int index) {
        // An index out of range also counts as null.
        if (array == null || array.isNull(index)) {
            return "null";
        }
        return array.optString(index, "null");
    }

    public static boolean getBoolean(JSONObject object, String key) {
        return getBoolean(object, key, false);
    }

    public static boolean getBoolean(JSONObject object, String key, boolean defaultValue) {
        return object == null ? defaultValue : object.optBoolean(key, defaultValue);
    }

    /** @return the number, or 0 when absent */
    public static double getDouble(JSONObject object, String key) {
        // optDouble also accepts numeric text, e.g. "3.5" gives 3.5.
        return object == null ? 0 : object.optDouble(key, 0);
    }

    public static int getInt(JSONObject object, String key) {
        // optInt truncates, so 2.9 becomes 2.
        return object == null ? 0 : object.optInt(key, 0);
    }

    public static JSONObject getJSONObject(JSONObject object, String key) {
        return object == null ? null : object.optJSONObject(key);
    }

    public static JSONObject getJSONObject(JSONArray array, int index) {
        return array == null ? null : array.optJSONObject(index);
    }

    public static JSONArray getArray(JSONObject object, String key) {
        return object == null ? null : object.optJSONArray(key);
    }

    /** @return the parsed object, or null when the text is not a JSON object */
    public static JSONObject createObject(String text) {
        // Empty or malformed text also gives null, via the caught JSONException.
        if (text == null) {
            return null;
        }
        try {
            return new JSONObject(text);
        } catch (JSONException ex) {
            return null;
        }
    }

    /** @return the parsed array, or null when the text is not a JSON array */
    public static JSONArray createArray(String text) {
        if (text == null) {
            return null;
        }
        try {
            return new JSONArray(text);
        } catch (JSONException ex) {
            return null;
        }
    }

    /**
     * Puts a value. A List is stored as the List object itself (callers read it back with a cast);
     * other collections, maps and arrays are wrapped into their JSON form.
     */
    public static void putValue(JSONObject object, String key, Object value) {
        if (value != null && !(value instanceof List)
                && (value instanceof Collection || value instanceof Map || value.getClass().isArray())) {
            value = JSONObject.wrap(value);
        }
        try {
            // A null value removes the key. A JSONException (a NaN or infinite number) is logged
            // and the key left as it was.
            object.put(key, value);
        } catch (JSONException ex) {
            LogUtil.logException(ex);
        }
    }

    public static void putValue(JSONArray array, Object value) {
        array.put(value);
    }

    /** Puts the value only when it is neither null nor the "null" text. */
    public static void putValueNotNull(JSONObject object, String key, Object value) {
        // Only a String equal to "null" is skipped; any other value is put.
        if (value != null && !"null".equals(value)) {
            putValue(object, key, value);
        }
    }
}

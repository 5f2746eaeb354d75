/*
 * Wraps the org.json opt* readers so that callers never have to check for null objects, missing
 * keys or exceptions. Each reader falls back to a neutral value instead of throwing.
 */
package com.drarodor.cloud2.common;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Null-safe reads of org.json values. A missing key, a JSON null or a value of the wrong kind
 * gives "" for strings, 0 for numbers and null for objects and arrays.
 */
public class JsonUtils {

    /**
     * Null for null input or text that is not a JSON object, so the result still needs a null
     * check before use.
     */
    public static JSONObject parseObject(String text) {
        if (text == null) {
            return null;
        }
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }

    public static String getString(JSONObject obj, String key) {
        // isNull covers both a missing key and a JSON null. Without it, optString would return the
        // text "null" for a JSON null.
        if (obj == null || key == null || obj.isNull(key)) {
            return "";
        }
        // Non-string values come back as text, so the number 5 gives "5".
        return obj.optString(key, "");
    }

    public static int getInt(JSONObject obj, String key) {
        // optInt also converts numeric strings and truncates decimals: "12" gives 12 and 3.9 gives
        // 3.
        return obj == null || key == null ? 0 : obj.optInt(key, 0);
    }

    public static long getLong(JSONObject obj, String key) {
        return obj == null || key == null ? 0 : obj.optLong(key, 0);
    }

    public static double getDouble(JSONObject obj, String key) {
        return obj == null || key == null ? 0 : obj.optDouble(key, 0);
    }

    public static JSONObject getJSONObject(JSONObject obj, String key) {
        return obj == null || key == null ? null : obj.optJSONObject(key);
    }

    public static JSONArray getJSONArray(JSONObject obj, String key) {
        return obj == null || key == null ? null : obj.optJSONArray(key);
    }

    public static JSONObject getJSONObjectAt(JSONArray array, int index) {
        // An index out of range, or an element that is not an object, gives null.
        return array == null ? null : array.optJSONObject(index);
    }

    public static Object getItem(JSONArray array, int index) {
        return array == null ? null : array.opt(index);
    }
}

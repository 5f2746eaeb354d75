/*
 * fastjson helpers: the parse methods take raw text, and the get methods take a key and a parent
 * that may be null.
 */
package com.drarodor.cloud2.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;

/**
 * fastjson reads of backend answers. Unreadable text and missing keys give null.
 */
public class JsonParser {

    public static JSONObject parseObject(String text) {
        try {
            // Malformed text makes fastjson throw a RuntimeException, which is caught here so the
            // caller gets null.
            return JSON.parseObject(text);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static JSONObject getJSONObject(String key, JSONObject object) {
        // A null parent short-circuits to null, so calls can be chained through missing levels.
        return object == null ? null : object.getJSONObject(key);
    }

    public static JSONArray getJSONArray(String key, JSONObject object) {
        return object == null ? null : object.getJSONArray(key);
    }

    public static <T> ArrayList<T> parseArray(String text, Class<T> type) {
        // Unlike parseObject, nothing is caught here, so a parse error reaches the caller.
        return new ArrayList<T>(JSON.parseArray(text, type));
    }
}

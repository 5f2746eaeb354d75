package com.drarodor.cloud2.prefs;

import com.drarodor.cloud2.utils.CacheManager;

import org.json.JSONObject;

/**
 * Backend answers that one screen keeps for the next (a report list, the report opened), held in
 * the app's CacheManager under their key.
 */
public class JsonCache {

    public static JSONObject get(String key) {
        return CacheManager.getInstance().get(key);
    }

    public static void putObject(JSONObject object, String key) {
        CacheManager.getInstance().put(object, key);
    }
}

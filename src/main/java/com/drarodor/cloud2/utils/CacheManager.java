/*
 * Keeps a process-wide, in-memory map from key to JSONObject, created lazily by getInstance. All
 * access synchronizes on the single instance, so screens on different threads can share it. A put
 * replaces the earlier value for its key, and no entry is ever removed.
 */
package com.drarodor.cloud2.utils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Backend answers kept in memory while the app runs.
 */
public class CacheManager {
    private static CacheManager instance;
    private final Map<String, JSONObject> cache = new HashMap<String, JSONObject>();

    public static synchronized CacheManager getInstance() {
        if (instance == null) {
            instance = new CacheManager();
        }
        return instance;
    }

    public synchronized JSONObject get(String key) {
        // Returns null both for a missing key and for a key stored with null.
        return cache.get(key);
    }

    public synchronized void put(JSONObject data, String key) {
        cache.put(key, data);
    }
}

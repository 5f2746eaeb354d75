/*
 * Wraps one SharedPreferences file opened in private mode. init must be called before any get or
 * put. Getters return the given default when the key is absent. Setters commit synchronously on
 * the calling thread and return commit's result.
 */
package com.drarodor.cloud2.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A SharedPreferences file. Writing null removes the key. Writes are committed at once and
 * report whether they were saved.
 */
public class PreferenceStore {
    /**
     * Stays null until init is called; every other method depends on it.
     */
    private SharedPreferences preferences;

    public void init(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public boolean putString(String key, String value) {
        // Each put opens its own editor and commits just that one key; false means the write to
        // disk failed.
        return preferences.edit().putString(key, value).commit();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        // Reading a key that was stored under another type throws ClassCastException instead of
        // returning the default.
        return preferences.getBoolean(key, defaultValue);
    }

    public boolean putBoolean(String key, boolean value) {
        return preferences.edit().putBoolean(key, value).commit();
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public boolean putInt(String key, int value) {
        return preferences.edit().putInt(key, value).commit();
    }

    public long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    public boolean putLong(String key, long value) {
        return preferences.edit().putLong(key, value).commit();
    }
}

package com.drarodor.cloud2.common;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "cloud2";

    public static void log(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void print(String msg) {
        log(msg);
    }

    public static void print(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void debug(String msg) {
        log(msg);
    }

    public static void debug(String tag, String msg) {
        print(tag, msg);
    }

    public static void logWithTag(String tag, String msg) {
        print(tag, msg);
    }

    public static void e(String msg) {
        logError(msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void logError(String msg) {
        e(TAG, msg);
    }
}

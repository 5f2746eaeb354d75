/*
 * Writes debug and error lines to logcat, under a fixed tag or one the caller gives.
 */
package com.drarodor.cloud2.common;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "cloud2";

    public static void log(String msg) {
        // String.valueOf turns a null message into "null", so logging a null value does not throw.
        Log.d(TAG, String.valueOf(msg));
    }

    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}

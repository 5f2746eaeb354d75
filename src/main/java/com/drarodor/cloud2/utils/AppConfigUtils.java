/*
 * Reads one string from the application's manifest meta-data through the PackageManager.
 */
package com.drarodor.cloud2.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Values of the application's meta-data in the manifest, such as app_name.
 */
public class AppConfigUtils {

    public static String getConfig(String key, Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares none; getString also gives null when the
            // key is missing or holds no string.
            return info.metaData == null ? null : info.metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            // A failed lookup is reported in the same way as a missing key.
            return null;
        }
    }
}

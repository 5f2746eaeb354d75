/*
 * Reports login state by delegating to PrefsHelper.isLoggedIn.
 */
package com.drarodor.cloud2.utils;

import com.drarodor.cloud2.prefs.PrefsHelper;

public class SessionUtils {
    public static boolean isLoggedIn() {
        return PrefsHelper.isLoggedIn();
    }
}

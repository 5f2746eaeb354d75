package com.baidu.mobstat;

import android.content.Context;

/**
 * Stand-in for the Baidu analytics SDK (no registry serves it): events are not sent anywhere.
 */
public class StatService {
    public static void onEvent(Context context, String eventId, String label, int count) {
    }
}

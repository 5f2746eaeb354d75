package com.drarodor.cloud2.common;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The screens of a flow, in the order they opened.
 */
public class ActivityCollector {
    public static final List<Activity> activities = new ArrayList<Activity>();

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    /**
     * Drops the screen added last.
     */
    public static void removeActivity() {
        if (!activities.isEmpty()) {
            activities.remove(activities.size() - 1);
        }
    }
}

package com.drarodor.cloud2.common;

import android.content.Context;

/**
 * Stand-in for the indoor navigation engine (no registry serves it): it keeps the place and mode
 * it was asked to navigate to, so a run can read them, and navigates nowhere.
 */
public class NavigationManager {
    private static final NavigationManager instance = new NavigationManager();
    private String lastPlace;
    private int lastMode;

    public static NavigationManager getInstance() {
        return instance;
    }

    public void navigate(Context context, String place, int mode) {
        lastPlace = place;
        lastMode = mode;
    }

    public String getLastPlace() {
        return lastPlace;
    }

    public int getLastMode() {
        return lastMode;
    }
}

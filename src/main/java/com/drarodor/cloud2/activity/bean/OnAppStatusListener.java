package com.drarodor.cloud2.activity.bean;

/**
 * Hears when the app comes to the front and when it goes to the background.
 */
public interface OnAppStatusListener {
    void onFront();

    void onBack();
}

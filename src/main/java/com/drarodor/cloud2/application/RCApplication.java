/*
 * Keeps the running Application in a static field so code without a Context can reach it. At
 * startup it sets up preferences, copies two area authentication values into them and starts
 * tracking whether any activity is visible. A counter of started activities decides when the app
 * moved to the front or the back.
 */
package com.drarodor.cloud2.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.drarodor.cloud2.activity.bean.OnAppStatusListener;
import com.drarodor.cloud2.activity.bean.PhsAppStatusListener;
import com.drarodor.cloud2.medcard.ServerConfig;
import com.drarodor.cloud2.prefs.PrefsHelper;

import java.util.HashMap;

public class RCApplication extends Application {
    /**
     * Null until onCreate has run, so getInstance and getContext give null before then.
     */
    private static RCApplication instance;

    public static RCApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else so that the steps below, and anything they call, can already
        // use getContext().
        instance = this;
        // Must come before the putString calls below, which write through PrefsHelper.
        PrefsHelper.initialize(this);
        HashMap<String, String> authParams = ServerConfig.buildAreaAuthParams();
        // Rewritten on every launch, so the stored values always follow what ServerConfig builds.
        PrefsHelper.putString(PrefsHelper.sysCode, authParams.get("sys_code"));
        PrefsHelper.putString(PrefsHelper.authPsw, authParams.get("auth_psw"));
        registerActivityLifecycleCallbacks(new AppStatusTracker(new PhsAppStatusListener()));
    }

    /**
     * Tells the listener when no activity is started any more (the app went to the background)
     * and when one starts again.
     */
    static class AppStatusTracker implements ActivityLifecycleCallbacks {
        private final OnAppStatusListener listener;
        /**
         * Count of activities between onStart and onStop.
         */
        private int started;

        AppStatusTracker(OnAppStatusListener listener) {
            this.listener = listener;
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // Post-increment: the listener fires only on the step from 0 to 1. When one activity
            // opens another, the new one is started before the old one is stopped, so the count
            // never touches 0 in between.
            if (started++ == 0) {
                listener.onFront();
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // Fires only when the last started activity stops.
            if (--started == 0) {
                listener.onBack();
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}

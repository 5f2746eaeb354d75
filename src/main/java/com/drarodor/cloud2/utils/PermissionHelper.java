package com.drarodor.cloud2.utils;

/**
 * Answer to a runtime permission request (BaseActivity.requestRunPermission).
 */
public class PermissionHelper {

    public interface PermissionCallback {
        void onGranted();

        void onDenied();
    }
}

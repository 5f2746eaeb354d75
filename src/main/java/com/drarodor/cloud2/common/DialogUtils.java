/*
 * Builds modal alerts through AlertDialogBuilder. All of them are non-cancelable, so the user must
 * press a button. The single-button forms all end in the same method, and showMessage takes its
 * title from the stored app name.
 */
package com.drarodor.cloud2.common;

import android.content.Context;
import android.view.View;

import com.drarodor.cloud2.prefs.PrefsHelper;
import com.drarodor.cloud2.view.AlertDialogBuilder;

/**
 * One- and two-button alerts. With two buttons the first text is the left (negative) one.
 */
public class DialogUtils {

    public static void showAlert(Context context, String title, String message, String buttonText,
                                 View.OnClickListener listener) {
        // Not cancelable: back and outside taps do nothing, so a dialog leaves only through its
        // button.
        new AlertDialogBuilder(context).setTitle(title).setMessage(message)
                .setPositiveButton(buttonText, listener).setCancelable(false).show();
    }

    public static void showAlert(Context context, String title, String message, String buttonText) {
        // A null listener, left to AlertDialogBuilder to handle.
        showAlert(context, title, message, buttonText, null);
    }

    public static void showMessage(Context context, String message) {
        // Falls back to "提示" as the title while no app name is stored.
        showAlert(context, PrefsHelper.getString(PrefsHelper.appName, "提示"), message, "确定", null);
    }

    public static void showConfirm(Context context, String title, String message, String leftText,
                                   String rightText, View.OnClickListener leftListener,
                                   View.OnClickListener rightListener) {
        // Negative and positive buttons as left and right, with a separate listener for each.
        new AlertDialogBuilder(context).setTitle(title).setMessage(message)
                .setNegativeButton(leftText, leftListener)
                .setPositiveButton(rightText, rightListener).setCancelable(false).show();
    }
}

/*
 * Owns at most one ProgressDialog at a time. show replaces any dialog already shown, and dismiss
 * forgets it. The back key cancels the dialog and reports that to the given callback.
 */
package com.drarodor.cloud2.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * The loading dialog shown while a request runs. Cancelling it with back tells the callback.
 */
public class LoadingHelper {
    private ProgressDialog dialog;

    public interface LoadingCallback {
        void onCancel();
    }

    public void show(Context context, String message, final LoadingCallback callback) {
        // Closes any earlier dialog so that two never stack up.
        dismiss();
        dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        // Back cancels and fires the callback, while taps outside the dialog are ignored.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Cleared even when the dialog was not showing, so a later dismiss() does nothing.
        dialog = null;
    }
}

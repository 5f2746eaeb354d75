/*
 * Wraps AlertDialog.Builder so each setter returns this for chaining. show builds and displays the
 * dialog and keeps it so dismiss can close it later. Buttons take View.OnClickListener, which wrap
 * adapts to the dialog's own listener type.
 */
package com.drarodor.cloud2.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * Chained building of the app's alert dialogs. A button closes the dialog, then runs its
 * listener.
 */
public class AlertDialogBuilder {
    private final AlertDialog.Builder builder;
    /**
     * Stays null until show is called, so a dismiss before that does nothing.
     */
    private AlertDialog dialog;

    public AlertDialogBuilder(Context context) {
        builder = new AlertDialog.Builder(context);
    }

    /**
     * Returns the same object rather than a new builder, so a chain can begin with it.
     */
    public AlertDialogBuilder builder() {
        return this;
    }

    public AlertDialogBuilder setTitle(CharSequence title) {
        builder.setTitle(title);
        return this;
    }

    public AlertDialogBuilder setMessage(CharSequence message) {
        builder.setMessage(message);
        return this;
    }

    public AlertDialogBuilder setCancelable(boolean cancelable) {
        builder.setCancelable(cancelable);
        return this;
    }

    public AlertDialogBuilder setPositiveButton(CharSequence text, View.OnClickListener listener) {
        builder.setPositiveButton(text, wrap(listener));
        return this;
    }

    public AlertDialogBuilder setNegativeButton(CharSequence text, View.OnClickListener listener) {
        builder.setNegativeButton(text, wrap(listener));
        return this;
    }

    public AlertDialog show() {
        // Each call builds and shows a fresh dialog; dismiss reaches only the latest one.
        dialog = builder.show();
        return dialog;
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private static DialogInterface.OnClickListener wrap(final View.OnClickListener listener) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                // A null listener is allowed; the button then only closes the dialog.
                if (listener != null) {
                    // which is the clicked button's id, and getButton maps it back to that Button,
                    // so the listener receives a real View.
                    listener.onClick(((AlertDialog) d).getButton(which));
                }
            }
        };
    }
}

package com.drarodor.cloud2.view;

import android.content.Context;
import android.view.View;

/**
 * A prompt of one kind (1 success, 2 failure, 3 notice; the kind names its title) with one
 * button; confirming closes it and tells the listener.
 */
public class PromptDialog {
    private static final String[] TITLES = {"提示", "成功", "失败", "提示"};

    private final Context context;
    private PromptListener listener;

    public interface PromptListener {
        void onConfirm();
    }

    public PromptDialog(Context context) {
        this.context = context;
    }

    public void setPromptListener(PromptListener listener) {
        this.listener = listener;
    }

    public void show(int kind, String message) {
        String title = kind > 0 && kind < TITLES.length ? TITLES[kind] : TITLES[0];
        new AlertDialogBuilder(context).setTitle(title).setMessage(message).setCancelable(false)
                .setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onConfirm();
                        }
                    }
                }).show();
    }
}

package com.drarodor.cloud2.view.fileReader;

import android.widget.ProgressBar;

import com.drarodor.cloud2.utils.PermissionHelper;

/**
 * The screen that a FileReaderController downloads a file for: its download view (name, size,
 * progress, speed), and what it is told when the download ends.
 */
public interface FileReaderView {

    void showDownloadView();

    void hideDownloadView();

    void setFileName(String name);

    void setFileSize(String size);

    void setProcess(String process);

    void setSpeed(String speed);

    ProgressBar getProgressBar();

    void requestPermissions(String[] permissions, PermissionHelper.PermissionCallback callback);

    void showLoading();

    void hideLoading();

    void onDownloadError(String message);

    void onDownloadCancel();

    void onDownloadComplete();
}

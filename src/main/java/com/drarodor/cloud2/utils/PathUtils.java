package com.drarodor.cloud2.utils;

import android.content.Context;
import android.os.Environment;

import com.drarodor.cloud2.application.RCApplication;

import java.io.File;

/**
 * Where the app saves the files it downloads (report PDFs).
 */
public class PathUtils {

    /**
     * The app's download folder on external storage, or in its own files when there is none;
     * made when missing.
     */
    public static String getSaveDir() {
        Context context = RCApplication.getContext();
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = new File(context.getFilesDir(), Environment.DIRECTORY_DOWNLOADS);
        }
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}

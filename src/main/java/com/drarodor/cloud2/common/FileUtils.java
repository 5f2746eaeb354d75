package com.drarodor.cloud2.common;

import java.io.File;

public class FileUtils {

    /**
     * Deletes what a folder at path holds, and the file or folder at path itself when
     * deleteThisPath is true.
     */
    public static void deleteFile(String path, boolean deleteThisPath) {
        File file = new File(path);
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child.getPath(), true);
            }
        }
        if (deleteThisPath) {
            file.delete();
        }
    }
}

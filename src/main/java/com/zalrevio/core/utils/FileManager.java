package com.zalrevio.core.utils;

import android.net.Uri;

public class FileManager {
    /**
     * A file:// URL becomes its file path; any other path is returned as given.
     */
    public static String getAbsolutePath(String path) {
        if (path != null && path.startsWith("file://")) {
            return Uri.parse(path).getPath();
        }
        return path;
    }
}

package com.student.chatmodule.util;

import android.content.Context;

import java.io.File;

public class StoragePathUtils {

    /**
     * The app's folder of the given name on external storage (internal when there is none),
     * created when missing.
     */
    public static String getDirectory(Context context, String dirName) {
        File root = context.getExternalFilesDir(null);
        // getExternalFilesDir returns null when external storage is unavailable.
        File dir = new File(root != null ? root : context.getFilesDir(), dirName);
        // The result is ignored; a folder that already exists is fine.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}

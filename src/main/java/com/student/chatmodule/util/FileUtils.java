package com.student.chatmodule.util;

import java.io.File;

public class FileUtils {

    public static long getFileSize(File file) {
        // 0 when the file does not exist.
        return file.length();
    }

    /**
     * The extension with its dot (".gif"), or "" when the name has none.
     */
    public static String getExtension(String fileName) {
        if (fileName == null || fileName.lastIndexOf('.') < 0) {
            return "";
        }
        // Only the last dot counts: "a.tar.gz" gives ".gz", and "name." gives ".".
        return fileName.substring(fileName.lastIndexOf('.'));
    }
}

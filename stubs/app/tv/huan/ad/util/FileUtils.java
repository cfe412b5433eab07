package tv.huan.ad.util;

import android.content.Context;

/** Stand-in for the Huan ad SDK's file utilities: the app folder that holds huan_ad/. */
public class FileUtils {
    public static String getDir(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }
}

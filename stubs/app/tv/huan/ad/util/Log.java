package tv.huan.ad.util;

/** Stand-in for the Huan ad SDK's log: writes to android.util.Log while DEBUG is on. */
public class Log {
    public static boolean DEBUG = false;

    public static void d(String tag, String msg) {
        if (DEBUG) android.util.Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        if (DEBUG) android.util.Log.e(tag, msg);
    }
}

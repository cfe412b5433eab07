package tv.huan.ad.util;

import android.content.Context;
import android.util.DisplayMetrics;

/** Stand-in for the Huan ad SDK's app utilities: the network check and the screen size. */
public class AppUtils {
    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtil.isNetworkAvailable(context);
    }

    /** 1010 gives the window width in pixels, 1020 its height, other codes 0. */
    public static float getWindowInfo(Context context, int code) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return code == 1010 ? dm.widthPixels : code == 1020 ? dm.heightPixels : 0;
    }

    public static int getScreenWidth(Context context) {
        return (int) getWindowInfo(context, 1010);
    }

    public static int getScreenHeight(Context context) {
        return (int) getWindowInfo(context, 1020);
    }
}

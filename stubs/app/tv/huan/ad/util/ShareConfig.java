package tv.huan.ad.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the Huan ad SDK's settings store, on SharedPreferences "huan_ad": per key the last
 * request time ("GeneralAdTime" + key) and the cached click URLs ("ClickM" / "ClickTPM" + cookie).
 */
public class ShareConfig {
    private final SharedPreferences prefs;

    private ShareConfig(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("huan_ad", Context.MODE_PRIVATE);
    }

    public static ShareConfig getInstance(Context context) {
        return new ShareConfig(context);
    }

    public long getGeneralAdTime(String key) {
        return prefs.getLong("GeneralAdTime" + key, 0L);
    }

    public void setGeneralAdTime(String key, long time) {
        prefs.edit().putLong("GeneralAdTime" + key, time).apply();
    }

    public String getClickM(String cookie) {
        return prefs.getString("ClickM" + cookie, null);
    }

    public String getClickTPM(String cookie) {
        return prefs.getString("ClickTPM" + cookie, null);
    }
}

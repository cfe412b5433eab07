package tv.huan.ad.net;

import android.content.Intent;

import tv.huan.ad.bean.AdContentStyle;
import tv.huan.ad.bean.AppStartType;

/** Stand-in for the Huan ad SDK's landing callback: the app opens the page or starts the Intent. */
public interface OpenThirdCallBack {
    void openUrl(AdContentStyle style, String url);

    void openThirdApp(AppStartType type, Intent intent);
}

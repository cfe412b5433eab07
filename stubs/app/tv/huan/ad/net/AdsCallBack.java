package tv.huan.ad.net;

import tv.huan.ad.bean.AdContentStyle;

/** Stand-in for the Huan ad SDK's ad content callback. */
public interface AdsCallBack {
    void requestSuccess(AdContentStyle adContentStyle, String url, int time, int exittime);

    void requestFail(Exception e);
}

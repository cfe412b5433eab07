package tv.huan.ad.net;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Huan ad SDK's ad service client. Plain: the ad service is not rebuilt, so every
 * ad request answers its callback's failure, and exposures are only logged.
 */
public class HuanAdsManager {
    private static final String TAG = "HuanAdsManager";
    private static final HuanAdsManager instance = new HuanAdsManager();

    public static HuanAdsManager getInstance(Context context) {
        return instance;
    }

    private static Exception unavailable(String cookieKey, String dicType) {
        return new Exception("no ad service for " + cookieKey + " (" + dicType + ")");
    }

    public void loadBootAd(String cookieKey, String dicType) {
        Log.i(TAG, unavailable(cookieKey, dicType).getMessage());
    }

    public void loadThirdAd(String cookieKey, String dicType, AdsCallBack callBack) {
        callBack.requestFail(unavailable(cookieKey, dicType));
    }

    public void getAdMaterial(String cookieKey, String dicType, IAdMaterialCallback callback) {
        callback.requestFail(unavailable(cookieKey, dicType));
    }

    public void loadFixedClickAd(String cookieKey, String dicType, AdsCallBack callBack) {
        callBack.requestFail(unavailable(cookieKey, dicType));
    }

    public void loadVideoAd(String cookieKey, String dicType, AdsRequestCallBack callBack) {
        callBack.requestFail(unavailable(cookieKey, dicType));
    }

    public void adsExposure(String url, String cookieKey) {
        Log.i(TAG, "exposure " + cookieKey + " " + url);
    }
}

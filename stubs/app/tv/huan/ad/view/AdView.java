package tv.huan.ad.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import tv.huan.ad.bean.AdContentStyle;
import tv.huan.ad.net.AdsCallBack;
import tv.huan.ad.net.HuanAdsManager;

/**
 * Stand-in for the Huan ad SDK's full ad view: a View of the given size that loads its ad through
 * HuanAdsManager; a loaded ad's URL becomes its tag, a failed load is told to the listener.
 */
public class AdView extends View {
    private AppStartADListener listener;

    public AdView(String cookieKey, Context context, int width, int height) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(width, height));
    }

    public void setViewListener(AppStartADListener listener) {
        this.listener = listener;
    }

    public void startLoad(String cookieKey, String dicType) {
        HuanAdsManager.getInstance(getContext()).loadThirdAd(cookieKey, dicType, new AdsCallBack() {
            @Override
            public void requestSuccess(AdContentStyle adContentStyle, String url, int time, int exittime) {
                setTag(url);
            }

            @Override
            public void requestFail(Exception e) {
                if (listener != null) listener.onLoadFailure();
            }
        });
    }
}

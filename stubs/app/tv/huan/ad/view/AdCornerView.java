package tv.huan.ad.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import tv.huan.ad.bean.AdContentStyle;
import tv.huan.ad.net.AdsCallBack;
import tv.huan.ad.net.HuanAdsManager;

/**
 * Stand-in for the Huan ad SDK's corner ad view: a View of the window's size (white unless hidden)
 * that loads its ad through HuanAdsManager; a loaded ad's URL becomes its tag, a failed load is told
 * to the listener.
 */
public class AdCornerView extends View {
    private CornerADListener listener;

    public AdCornerView(Context context, int width, int height, boolean isHideWhiteBg) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(width, height));
        if (!isHideWhiteBg) setBackgroundColor(Color.WHITE);
    }

    public void setCornerViewListener(CornerADListener listener) {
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

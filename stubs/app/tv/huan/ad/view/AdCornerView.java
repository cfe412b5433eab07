package tv.huan.ad.view;

import android.content.Context;
import android.graphics.Color;

/**
 * Stand-in for the Huan ad SDK's corner ad view: an AdView of the window's size (white unless
 * hidden) that tells its corner listener of a failed load.
 */
public class AdCornerView extends AdView {

    public AdCornerView(Context context, int width, int height, boolean isHideWhiteBg) {
        super(null, context, width, height);
        if (!isHideWhiteBg) setBackgroundColor(Color.WHITE);
    }

    public void setCornerViewListener(CornerADListener listener) {
        setViewListener(listener::onLoadFailure);
    }
}

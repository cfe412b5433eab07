package tv.huan.ad.view;

import android.content.Context;
import android.graphics.Color;

/**
 * Stand-in for the Huan ad SDK's start-screen ad view: an AdView of the screen's size (white unless
 * hidden); a loaded ad's URL becomes its tag (no tag: no ad), a failed load is told to the listener.
 */
public class AdWelcomeView extends AdView {

    public AdWelcomeView(String cookieKey, Context context, int width, int height,
                         AppStartADListener listener, boolean isHideWhiteBg) {
        super(cookieKey, context, width, height);
        setViewListener(listener);
        if (!isHideWhiteBg) setBackgroundColor(Color.WHITE);
    }
}

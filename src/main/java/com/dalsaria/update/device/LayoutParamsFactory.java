/*
 * Turns design-space coordinates and sizes into RelativeLayout parameters scaled by ScaleUtil,
 * with x and y placed as left and top margins.
 */
package com.dalsaria.update.device;

import android.widget.RelativeLayout;

public class LayoutParamsFactory {

    /**
     * Delegates with modeChange false, so width is scaled on the X axis and height on the Y axis.
     */
    public static RelativeLayout.LayoutParams createLayoutParams(int x, int y, int width, int height) {
        return createLayoutParamsWithMode(x, y, width, height, false);
    }

    /**
     * Right and bottom margins are always 0. MATCH_PARENT (-1) and WRAP_CONTENT (-2) are passed
     * through unscaled, because scaling them would turn them into wrong pixel sizes. With
     * modeChange true, both width and height go through scaleAlt instead of the per-axis scalers.
     */
    public static RelativeLayout.LayoutParams createLayoutParamsWithMode(int x, int y, int width, int height, boolean modeChange) {
        int marginLeft = ScaleUtil.scaleX(x);
        int marginTop = ScaleUtil.scaleY(y);

        int w;
        if (width == RelativeLayout.LayoutParams.MATCH_PARENT) {
            w = RelativeLayout.LayoutParams.MATCH_PARENT;
        } else if (width == RelativeLayout.LayoutParams.WRAP_CONTENT) {
            w = RelativeLayout.LayoutParams.WRAP_CONTENT;
        } else {
            w = modeChange ? ScaleUtil.scaleAlt(width) : ScaleUtil.scaleX(width);
        }

        int h;
        if (height == RelativeLayout.LayoutParams.MATCH_PARENT) {
            h = RelativeLayout.LayoutParams.MATCH_PARENT;
        } else if (height == RelativeLayout.LayoutParams.WRAP_CONTENT) {
            h = RelativeLayout.LayoutParams.WRAP_CONTENT;
        } else {
            h = modeChange ? ScaleUtil.scaleAlt(height) : ScaleUtil.scaleY(height);
        }

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(w, h);
        layoutParams.setMargins(marginLeft, marginTop, 0, 0);
        return layoutParams;
    }

}

/*
 * Keeps one process-wide scale factor. setup stores the design size and whether text scales, apply
 * derives the factor from the activity's display and walks its content tree, and scaleView reuses
 * the stored factor for views made later, such as popups. setup must run before apply to take
 * effect, and scaleView does nothing until apply has set a factor other than 1.
 */
package com.student.chatmodule.util;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Scales layouts written in design pixels (1280x800 unless set up otherwise) to the screen.
 */
public class ScreenUtils {
    private static int designWidth = 1280;
    private static int designHeight = 800;
    private static boolean scaleText = true;
    private static float scale = 1f;

    public static void setup(Activity activity, boolean scaleText, int designWidth, int designHeight) {
        ScreenUtils.scaleText = scaleText;
        ScreenUtils.designWidth = designWidth;
        ScreenUtils.designHeight = designHeight;
    }

    /**
     * Scales the activity's content view tree by the smaller of the width and height ratios.
     */
    public static void apply(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // A 1920x1080 display against 1280x800 gives min(1.5, 1.35) = 1.35, so the layout keeps
        // its proportions and fits both sides.
        scale = Math.min(metrics.widthPixels / (float) designWidth, metrics.heightPixels / (float) designHeight);
        scaleView(activity.findViewById(android.R.id.content));
    }

    /**
     * Scales the view and its children by the factor of the last apply.
     */
    public static void scaleView(View view) {
        // Each call multiplies sizes again, so a given view must pass through here only once.
        if (view == null || scale == 1f) {
            return;
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null) {
            // Only fixed sizes scale; MATCH_PARENT (-1), WRAP_CONTENT (-2) and 0 stay as they are.
            if (params.width > 0) {
                params.width = Math.round(params.width * scale);
            }
            if (params.height > 0) {
                params.height = Math.round(params.height * scale);
            }
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) params;
                margins.setMargins(Math.round(margins.leftMargin * scale), Math.round(margins.topMargin * scale),
                        Math.round(margins.rightMargin * scale), Math.round(margins.bottomMargin * scale));
            }
        }
        view.setPadding(Math.round(view.getPaddingLeft() * scale), Math.round(view.getPaddingTop() * scale),
                Math.round(view.getPaddingRight() * scale), Math.round(view.getPaddingBottom() * scale));
        if (scaleText && view instanceof TextView) {
            TextView textView = (TextView) view;
            // getTextSize returns pixels, so the size is set back in pixels: 20 px at 1.35 becomes
            // 27 px.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getTextSize() * scale);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                scaleView(group.getChildAt(i));
            }
        }
    }
}

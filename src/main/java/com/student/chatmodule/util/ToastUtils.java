/*
 * Shows a toast through ActivityThread.currentApplication, so callers need no Context;
 * longDuration picks LENGTH_LONG over LENGTH_SHORT.
 */
package com.student.chatmodule.util;

import android.app.ActivityThread;
import android.widget.Toast;

/**
 * Toasts through the application context.
 */
public class ToastUtils {

    public static void show(String text, boolean longDuration) {
        Toast.makeText(ActivityThread.currentApplication(), text, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}

/*
 * Builds a non-cancelable, title-less popup from layout_record_popup and offers one method per
 * recording state, each setting the hint text and the panel's background color. show() stamps the
 * start time that getRemainingSeconds counts from, so it must run before any countdown. The one
 * progress bar serves as a volume meter through updateVolume and as a playback bar through
 * updateProgress.
 */
package com.student.chatmodule.g;

import android.app.Dialog;
import android.content.Context;
import android.os.SystemClock;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.student.chatmodule.R;
import com.student.chatmodule.util.ScreenUtils;

/**
 * The recording popup: the volume and the state of a recording of at most 60 seconds.
 */
public class AudioRecorder {
    private static final int MAX_SECONDS = 60;
    private final Dialog dialog;
    private final View panel;
    private final ProgressBar volumeBar;
    private final TextView hintText;
    private long startTime;

    public AudioRecorder(Context context) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_record_popup);
        dialog.setCancelable(false);
        panel = dialog.findViewById(R.id.layout_record_popup);
        ScreenUtils.scaleView(panel);
        volumeBar = (ProgressBar) dialog.findViewById(R.id.pb_record_volume);
        hintText = (TextView) dialog.findViewById(R.id.tv_record_hint);
    }

    public void show() {
        startTime = SystemClock.elapsedRealtime();
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    /**
     * Seconds left of the 60; counted from show().
     */
    public int getRemainingSeconds() {
        // Example: 12.7 s after show(), integer division gives 12 elapsed seconds, so the result
        // is 48. Past 60 s the result is negative.
        return MAX_SECONDS - (int) ((SystemClock.elapsedRealtime() - startTime) / 1000);
    }

    public void showIdle() {
        volumeBar.setProgress(0);
    }

    public void showRecording() {
        setHint("手指上滑，取消发送", R.color.chat_record_bg);
    }

    public void showWillCancel() {
        setHint("松开手指，取消发送", R.color.chat_record_cancel);
    }

    public void showTooShort() {
        setHint("录音时间太短", R.color.chat_record_cancel);
    }

    /**
     * When counting is false, the popup is left unchanged.
     */
    public void showCountdown(boolean counting) {
        if (counting) {
            setHint("还可以说" + getRemainingSeconds() + "秒", R.color.chat_record_bg);
        }
    }

    public void showTimeOut() {
        setHint("录音时间已到，松开发送", R.color.chat_record_bg);
    }

    public void updateVolume(int level) {
        volumeBar.setProgress(level);
    }

    public void updateProgress(int position, int duration) {
        // Scales position to the bar's max. For example, position 1500, duration 6000 and max 100
        // give 1500*100/6000 = 25. A zero duration shows 0 and avoids division by zero.
        volumeBar.setProgress(duration > 0 ? position * volumeBar.getMax() / duration : 0);
    }

    private void setHint(String hint, int colorId) {
        hintText.setText(hint);
        panel.setBackgroundResource(colorId);
    }
}

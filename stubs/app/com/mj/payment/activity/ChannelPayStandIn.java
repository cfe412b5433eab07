package com.mj.payment.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

/**
 * Common part of the stand-ins for the channel pay screens (DalsaRia, DoMyBox, DalsaRiaYunOs),
 * whose billing SDKs are not rebuilt. The screen takes the order and, after the user's time at the
 * pay dialog, answers unpaid (RESULT_CANCELED), or paid (RESULT_OK) only when a test called
 * setPaid(screen) before. Like the other pay screens it returns setResult(REQUEST_CODE,
 * "back" = outcome); left before the outcome, "back" is REQUEST_CODE.
 */
public abstract class ChannelPayStandIn extends BaseActivity {

    /** Time the user spends at the pay dialog before its outcome. */
    public static final long USER_TIME_MS = 1000;

    private static final Set<Class<?>> paid = new HashSet<Class<?>>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private int resultCode = REQUEST_CODE;

    /** Only tests call this: the screen's next payment succeeds. */
    public static void setPaid(Class<? extends ChannelPayStandIn> screen) {
        paid.add(screen);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final boolean ok = paid.remove(getClass()) && getIntent().getStringExtra("orderCode") != null;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                resultCode = ok ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
                onBackPressed();
            }
        }, USER_TIME_MS);
    }

    @Override
    public void onBackPressed() {
        handler.removeCallbacksAndMessages(null);
        setResult(REQUEST_CODE, new Intent().putExtra("back", resultCode));
        finish();
    }
}

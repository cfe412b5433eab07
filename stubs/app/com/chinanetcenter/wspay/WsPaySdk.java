package com.chinanetcenter.wspay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the WangSu pay library (com.chinanetcenter.wspay.WsPaySdk), a billing service that
 * is not rebuilt. An order with a price, an order code and a notify address ends, after the user's
 * time at the pay dialog, unpaid (onFail), or paid (onSuccess) only when a test called
 * setPaid(true) before.
 */
public class WsPaySdk {

    /** Time the user spends at the pay dialog before its outcome. */
    public static final long USER_TIME_MS = 1000;

    private static final WsPaySdk INSTANCE = new WsPaySdk();
    private static boolean paid;

    /** Only tests call this: the next payment succeeds. */
    public static void setPaid(boolean next) {
        paid = next;
    }

    public static WsPaySdk getInstance() {
        return INSTANCE;
    }

    public void pay(Activity activity, final WsPayOrder order, final WsPayOrderCallback callback) {
        if (order.price <= 0 || order.sellerOrderCode == null || order.debugCallback == null) {
            callback.onFail(2, "bad order");
            return;
        }
        final boolean ok = paid;
        paid = false;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (ok) {
                    callback.onSuccess(order.sellerOrderCode);
                } else {
                    callback.onFail(1, "unpaid");
                }
            }
        }, USER_TIME_MS);
    }
}

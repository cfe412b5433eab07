package com.xmxgame.pay;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the ShaFa pay library (com.xmxgame.pay.b_2), a billing service that is not rebuilt.
 * An order with a price and a name is created (status 1, else 2); after the user's time at the
 * pay dialog it ends unpaid (12), or paid (11) only when a test called setPaid(true) before.
 */
public class b_2 {

    /** Time the user spends at the pay dialog before its outcome. */
    public static final long USER_TIME_MS = 1000;

    private static boolean paid;

    public interface a {
        void a(int status, a_2 order);
    }

    /** Only tests call this: the next payment succeeds. */
    public static void setPaid(boolean next) {
        paid = next;
    }

    public static void init(Context context) {
    }

    public static void a(final a_2 order, final a callback) {
        if (order.price <= 0 || order.name == null) {
            callback.a(2, order);
            return;
        }
        callback.a(1, order);
        final boolean ok = paid;
        paid = false;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                callback.a(ok ? 11 : 12, order);
            }
        }, USER_TIME_MS);
    }
}

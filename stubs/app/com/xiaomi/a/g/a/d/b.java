package com.xiaomi.a.g.a.d;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the XiaoMi pay library's manager (com.xiaomi.a.g.a.d.b), a billing service that is
 * not rebuilt. Pay is supported (JW() is true unless a test says otherwise). A payment with a
 * positive amount in fen ends, after the user's time at the pay dialog, unpaid (onError), or paid
 * only when a test called setPaid(true) before.
 */
public class b {

    /** Time the user spends at the pay dialog before its outcome. */
    public static final long USER_TIME_MS = 1000;

    private static boolean paid;
    private static boolean supported = true;
    private static Long lastAmount;

    /** Only tests call this: the next payment succeeds. */
    public static void setPaid(boolean next) {
        paid = next;
    }

    /** Only tests call this, to try a box without pay support. */
    public static void setSupported(boolean value) {
        supported = value;
    }

    /** The amount in fen of the last payment handed over. */
    public static Long lastAmount() {
        return lastAmount;
    }

    public static b eu(Context context) {
        return new b();
    }

    public boolean JW() {
        return supported;
    }

    public void bi(boolean debug) {
    }

    public void b(long appId, final String orderCode, String productName, final long amount,
            String description, String extra, final a callback) {
        lastAmount = amount;
        if (amount <= 0 || orderCode == null) {
            callback.onError(2, "bad order");
            return;
        }
        final boolean ok = paid;
        paid = false;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (ok) {
                    callback.a(new com.xiaomi.a.g.a.c.a(orderCode, amount));
                } else {
                    callback.onError(1, "unpaid");
                }
            }
        }, USER_TIME_MS);
    }
}

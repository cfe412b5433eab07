package com.xiaomi.a.g.a.c;

/**
 * Stand-in for the XiaoMi pay library's result message (com.xiaomi.a.g.a.c.a), handed to the
 * success callback.
 */
public class a {

    public final String orderCode;
    public final long amount;

    public a(String orderCode, long amount) {
        this.orderCode = orderCode;
        this.amount = amount;
    }
}

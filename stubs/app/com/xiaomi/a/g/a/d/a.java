package com.xiaomi.a.g.a.d;

/** Stand-in for the XiaoMi pay library's result callback (com.xiaomi.a.g.a.d.a). */
public interface a {

    void a(com.xiaomi.a.g.a.c.a msg);

    void onError(int err, String errMsg);
}

package com.chinanetcenter.wspay;

/** Stand-in for the WangSu pay library's result callback (com.chinanetcenter.wspay.WsPayOrderCallback). */
public interface WsPayOrderCallback {

    void onSuccess(String msg);

    void onFail(int code, String msg);
}

package com.chinanetcenter.wspay;

/** Stand-in for the WangSu pay library's order (com.chinanetcenter.wspay.WsPayOrder). */
public class WsPayOrder {

    String note;
    float price;
    String proName;
    int proNum;
    String sellerOrderCode;
    String debugCallback;

    public void setNote(String note) {
        this.note = note;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public void setProName(String proName) {
        this.proName = proName;
    }

    public void setProNum(int proNum) {
        this.proNum = proNum;
    }

    public void setSellerOrderCode(String sellerOrderCode) {
        this.sellerOrderCode = sellerOrderCode;
    }

    public void setDebugCallback(String debugCallback) {
        this.debugCallback = debugCallback;
    }
}

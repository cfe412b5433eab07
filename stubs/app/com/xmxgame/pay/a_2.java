package com.xmxgame.pay;

import org.json.JSONObject;

/**
 * Stand-in for the ShaFa pay library's order (com.xmxgame.pay.a_2): the fields
 * ShaFaPaymentActivity sets.
 */
public class a_2 {

    JSONObject statusMsg;
    String notifyUrl;
    String name;
    int count;
    double price;

    public void n(JSONObject statusMsg) {
        this.statusMsg = statusMsg;
    }

    public void jx(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void gi(int count) {
        this.count = count;
    }

    public void setPrice(double price) {
        this.price = price;
    }
}

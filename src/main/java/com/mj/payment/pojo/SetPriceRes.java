/*
 * Wraps the entries so a whole reply parses into one object; result stays null when the reply has
 * no such key.
 */
package com.mj.payment.pojo;

import java.util.List;

/** The price list reply: {"result": [ ... ]}. */
public class SetPriceRes {

    private List<SetPriceApk> result;

    public List<SetPriceApk> getResult() {
        return result;
    }

    public void setResult(List<SetPriceApk> result) {
        this.result = result;
    }
}

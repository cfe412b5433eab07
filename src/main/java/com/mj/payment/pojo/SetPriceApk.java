/*
 * Holds one price-list entry as four strings, each with a getter and setter, so a bean-based JSON
 * parser such as fastjson can fill it by property name.
 */
package com.mj.payment.pojo;

/** One priced item of the price list; deadline is its length in days ("365" = yearly). */
public class SetPriceApk {

    private String id;
    private String setprice_apk_name;
    private String setprice_apk_big_prcture;
    /**
     * Kept as the text received, so a caller that needs the number of days must parse it; it stays
     * null when the reply lacks the key.
     */
    private String deadline;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSetprice_apk_name() {
        return setprice_apk_name;
    }

    public void setSetprice_apk_name(String setprice_apk_name) {
        this.setprice_apk_name = setprice_apk_name;
    }

    public String getSetprice_apk_big_prcture() {
        return setprice_apk_big_prcture;
    }

    public void setSetprice_apk_big_prcture(String setprice_apk_big_prcture) {
        this.setprice_apk_big_prcture = setprice_apk_big_prcture;
    }

    public String getDeadline() {
        return deadline;
    }

    public void setDeadline(String deadline) {
        this.deadline = deadline;
    }
}

/*
 * One purchasable payment option, with gold, price, count and product id.
 */
package com.quavatro.cyvozo.business.commercial.pay.entity;

public class PaymentInfo {
    public int id = 0;
    public int gold = 0;
    public int pay_money = 0;
    public int num;
    public String desc;
    /**
     * pid starts as an empty string rather than null, and toString lists every field except
     * worthWhile.
     */
    public String pid = "";

    public int worthWhile;

    @Override
    public String toString() {
        return "PaymentInfo [id=" + id + ", gold=" + gold + ", pay_money=" + pay_money + ", num=" + num + ", desc="
                + desc + ", pid=" + pid + "]";
    }
}

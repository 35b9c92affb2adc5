/*
 * Result of creating a payment: order id, data, price, product and manner, plus signing fields and
 * a first-charge flag.
 */
package com.quavatro.cyvozo.business.commercial.pay.entity;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.io.File;

public class PaymentCreateModel extends BaseModel {
    public String order;
    public String data;
    public int price;
    public PaymentProductModel product;
    public PaymentMannerModel manner;
    public String prepayid;
    public String sign_date;
    public boolean is_first_charge;

    /**
     * toString labels itself VipPaymentCreateModel and puts File.separator after the order, price
     * and product values. It leaves out data, prepayid, sign_date and is_first_charge.
     */
    @Override
    public String toString() {
        return "VipPaymentCreateModel [order=" + order + File.separator + ", price=" + price + File.separator
                + ", product=" + product + File.separator + ", manner=" + manner + "]";
    }
}

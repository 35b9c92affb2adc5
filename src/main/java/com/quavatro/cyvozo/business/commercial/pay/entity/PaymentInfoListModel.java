/*
 * List of payment options with the default id and channel, searchable by num.
 */
package com.quavatro.cyvozo.business.commercial.pay.entity;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.util.ArrayList;

public class PaymentInfoListModel extends BaseModel {

    public static final int FIRST_CHARGE_PAYMENT_NUM = 60;

    private static final long serialVersionUID = 1L;
    public int defalut_id;
    public int defalut_channel;
    public ArrayList<PaymentInfo> payments;

    /**
     * Scans the list in order and returns the first option whose num equals the argument. Returns
     * null when payments is null or nothing matches.
     */
    public PaymentInfo getPaymentInfoByNum(int num) {
        if (payments != null) {
            for (int i = 0; i < payments.size(); i++) {
                PaymentInfo info = payments.get(i);
                if (info.num == num) {
                    return info;
                }
            }
        }
        return null;
    }
}

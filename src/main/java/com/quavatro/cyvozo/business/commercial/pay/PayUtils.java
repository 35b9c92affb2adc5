package com.quavatro.cyvozo.business.commercial.pay;

import com.quavatro.cyvozo.business.commercial.pay.entity.PaymentInfo;

import java.util.List;

/**
 * Package list helpers of the charge screens.
 */
public class PayUtils {

    /**
     * Index of the package with this id (the server's default_id), or -1 when the list is null or
     * has none: the charge grid then starts with nothing selected.
     */
    public static int indexOfPayment(List<PaymentInfo> payments, int paymentId) {
        if (payments == null) {
            return -1;
        }
        for (int i = 0; i < payments.size(); i++) {
            PaymentInfo info = payments.get(i);
            if (info != null && info.id == paymentId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Card position of the package with this id, or 0 (the first card, PayCardAdapter's default
     * selection) when there is none.
     */
    public static int findPosition(List<PaymentInfo> payments, int paymentId) {
        int index = indexOfPayment(payments, paymentId);
        return index < 0 ? 0 : index;
    }
}

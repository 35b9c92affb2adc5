/*
 * Holds the signed order string that AlipayPayment passes unchanged to the Alipay SDK's payV2
 * call.
 */
package com.galleza.common.gmpay.alipay;

import com.galleza.common.gmpay.base.PayInfo;

public class AlipayOrder implements PayInfo {
    private String orderString;

    public String getOrderString() {
        return orderString;
    }

    public void setOrderString(String orderString) {
        this.orderString = orderString;
    }
}

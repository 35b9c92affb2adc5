/*
 * Pay-check request holding the success flag, amount, account and order id as text under the
 * annotated parameter names.
 */
package com.galveno.jldata.server;

import android.content.Context;

import com.jl.common.request.RequestParam;

/**
 * Asks the provider's pay-check url how a finished payment is to be reported.
 */
public class PayUploadControlRequest extends BaseRequest {
    @RequestParam("is_success")
    public final String isSuccess;
    @RequestParam("money")
    public final String money;
    @RequestParam("account")
    public final String account;
    @RequestParam("order_id")
    public final String orderId;

    public PayUploadControlRequest(Context context, boolean isSuccess, int money, String account, String orderId) {
        super(context);
        // true becomes "1" and false becomes "0". The int amount is written in decimal, so 600
        // becomes "600".
        this.isSuccess = isSuccess ? "1" : "0";
        this.money = String.valueOf(money);
        this.account = account;
        this.orderId = orderId;
    }
}

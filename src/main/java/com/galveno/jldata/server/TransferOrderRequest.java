/*
 * Payment request carrying the token, order id, amount, product id and product name as named text
 * parameters, on top of what BaseRequest takes from the context.
 */
package com.galveno.jldata.server;

import android.content.Context;

import com.jl.common.request.RequestParam;

/**
 * Payment report: the order, its amount and the product.
 */
public class TransferOrderRequest extends BaseRequest {
    @RequestParam("token")
    public final String token;
    @RequestParam("order_id")
    public final String orderId;
    @RequestParam("money")
    public final String money;
    @RequestParam("product_id")
    public final String productId;
    @RequestParam("product_name")
    public final String productName;

    public TransferOrderRequest(Context context, String token, String orderId, int money, String productId, String productName) {
        super(context);
        this.token = token;
        this.orderId = orderId;
        // The int amount is sent in decimal, so 600 becomes "600". No unit conversion happens
        // here.
        this.money = String.valueOf(money);
        this.productId = productId;
        this.productName = productName;
    }
}

package com.cyvozo.gift.giftwall.event;

/**
 * A charge went through (posted by the pay callback): the gift wall and the charge screens
 * refresh the balance. orderId is the order that was paid.
 */
public class GiftWallEvent {
    public String orderId;
}

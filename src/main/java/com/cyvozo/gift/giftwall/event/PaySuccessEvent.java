package com.cyvozo.gift.giftwall.event;

/**
 * Posted after a successful payment.
 */
public class PaySuccessEvent {
}

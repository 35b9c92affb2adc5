/*
 * An empty marker event; on receiving it, SpineGiftContainer rereads the stored gift switch.
 */
package com.cyvozo.gift.spine;

public class GiftSwitchChangeEvent {
}

/*
 * Class with no state; an instance carries nothing but its type.
 */
package com.cyvozo.gift.giftwall.holder;

public class EmptyHolder {
}

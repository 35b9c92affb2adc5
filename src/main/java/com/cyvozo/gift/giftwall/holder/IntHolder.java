/*
 * Mutable box holding one public int value, which is zero unless passed to the constructor.
 */
package com.cyvozo.gift.giftwall.holder;

public class IntHolder {
    public int value;

    public IntHolder() {
    }

    public IntHolder(int value) {
        this.value = value;
    }
}

/*
 * Mutable box holding one public int count, which is zero unless passed to the constructor.
 */
package com.cyvozo.gift.giftwall.holder;

/**
 * Holds number
 */
public class CountHolder {
    public int count;

    public CountHolder() {
    }

    public CountHolder(int count) {
        this.count = count;
    }
}

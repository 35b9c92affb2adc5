/*
 * Immutable holder for the source value of a backpack request. Only code in the same package can
 * construct it.
 */
package com.cyvozo.gift.giftwall.delegate.model.manager.packers;

public class PackersRequest {
    /**
     * 来源
     */
    private int from;

    PackersRequest(int from) {
        this.from = from;
    }

    public int getFrom() {
        return from;
    }
}

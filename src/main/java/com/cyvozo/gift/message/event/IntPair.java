/*
 * Mutable holder for two ints, both public fields set by the constructor.
 */
package com.cyvozo.gift.message.event;

public class IntPair {
    public int first;
    public int second;

    public IntPair(int first, int second) {
        this.first = first;
        this.second = second;
    }
}

package com.quavatro.cyvozo.mechanism.event;

/**
 * Posted by the main screen when its tab changes; count is the current tab's index.
 */
public class Counter {
    public int count;

    public Counter(int count) {
        this.count = count;
    }
}

/*
 * Immutable pair of two strings set once by the constructor.
 */
package com.quavatro.cyvozo.business.room.event;

/**
 * 包装了个 两个字段都是 String 类型的数据.
 */
public class StringPair {

    public final String first;

    public final String second;

    public StringPair(String first, String second) {
        this.first = first;
        this.second = second;
    }
}

package com.quavatro.cyvozo.business.room.event;

/**
 * 包装了个 名字 和 时间.
 */
public class NameTimePair {

    /**
     * 名称.
     */
    public String name;

    /**
     * 时间.
     */
    public long time;

    /**
     * Fields stay public and mutable; time is stored without any check.
     */
    public NameTimePair(String name, long time) {
        this.name = name;
        this.time = time;
    }
}

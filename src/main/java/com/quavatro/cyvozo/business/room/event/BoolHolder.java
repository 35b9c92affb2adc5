/*
 * Mutable wrapper around one boolean that callers can change through flag.
 */
package com.quavatro.cyvozo.business.room.event;

/**
 * 包装了个 boolean 类型的数据.
 */
public class BoolHolder {
    public boolean flag;

    public BoolHolder(boolean flag) {
        this.flag = flag;
    }
}

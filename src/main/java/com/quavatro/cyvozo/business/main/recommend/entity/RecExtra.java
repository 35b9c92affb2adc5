/*
 * Serializable extra info: a number string, its color, and a channel type.
 */
package com.quavatro.cyvozo.business.main.recommend.entity;

import java.io.Serializable;

public class RecExtra implements Serializable {
    // 数字
    public String num;
    // 数字颜色
    public String color;

    public String channel_type;
}

/*
 * Serializable holder for a follow prompt's type, display duration and tip text.
 */
package com.quavatro.cyvozo.business.room.entity;

import java.io.Serializable;

public class FollowHintModel implements Serializable{
    public int type;//类型
    public int delayTime;//展示时长
    public String tip;//文案
}

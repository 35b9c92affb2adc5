/*
 * Describes one seat's link mode: its display slot and whether users join it automatically
 * (LINK_STATUS_AUTO) or not.
 */
package com.quavatro.cyvozo.business.audio.club.entity;

import com.quavatro.cyvozo.base.utils.ProguardKeep;

public class LinkSeatModel implements ProguardKeep {
    /**
     * 连麦状态：自动
     */
    public static final int LINK_STATUS_AUTO = 1;

    /**
     * 连麦状态 ：未设置默认
     */
    public static final int LINK_STATUS_DEFAULT = 0;


    // dis_slt : 位置
    public int dis_slt;
    // self : 0：表示手动连麦，1:表示自动连麦
    public int self = LINK_STATUS_DEFAULT;
}

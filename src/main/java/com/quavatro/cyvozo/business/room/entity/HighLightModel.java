/*
 * Holds two separate string lists, highlight contents and their color strings.
 */
package com.quavatro.cyvozo.business.room.entity;

import com.quavatro.cyvozo.base.utils.ProguardKeep;

import java.util.List;

public class HighLightModel implements ProguardKeep {
    /**
     * 高亮内容
     */
    public List<String> content;
    /**
     * 高亮颜色
     */
    public List<String> colors;
}

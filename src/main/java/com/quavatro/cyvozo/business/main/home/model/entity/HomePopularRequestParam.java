/*
 * Request parameters with defaults of needtag 1, count 6 and tagid 0, and a null exclude array.
 */
package com.quavatro.cyvozo.business.main.home.model.entity;

import com.quavatro.cyvozo.base.utils.ProguardKeep;

public class HomePopularRequestParam implements ProguardKeep {

    public int needtag = 1;
    public int count = 6;
    public int tagid = 0;
    public String[] exclude;
}

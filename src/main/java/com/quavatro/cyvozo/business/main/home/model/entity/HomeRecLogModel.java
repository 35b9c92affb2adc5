/*
 * Holds one home recommendation log record whose fields, including position and num, are all kept
 * as strings.
 */
package com.quavatro.cyvozo.business.main.home.model.entity;

import com.quavatro.cyvozo.base.utils.ProguardKeep;

public class HomeRecLogModel implements ProguardKeep {
    public String label;
    public String id;
    public String position;
    public String desc;
    public String num;
    public String tagName;

}

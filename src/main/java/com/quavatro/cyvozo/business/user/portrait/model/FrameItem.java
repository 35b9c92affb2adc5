/*
 * Plain data holder for a portrait frame entry, with public mutable fields and ProguardKeep as its
 * marker interface.
 */
package com.quavatro.cyvozo.business.user.portrait.model;

import com.quavatro.cyvozo.base.utils.ProguardKeep;

public class FrameItem implements ProguardKeep{
    public int id;
    public String picUrl;
    public boolean isSelected; //是否是使用中;
    public String title;
    public String name;
    public String date;

    public FrameItem(int id, String picUrl, boolean isSelected, String title, String name, String date) {
        this.id = id;
        this.picUrl = picUrl;
        this.isSelected = isSelected;
        this.title = title;
        this.name = name;
        this.date = date;
    }

    /**
     * This form sets no id or title, leaving id at 0 and title null.
     */
    public FrameItem(String picUrl, boolean isSelected, String name, String date) {
        this.picUrl = picUrl;
        this.isSelected = isSelected;
        this.name = name;
        this.date = date;
    }
}

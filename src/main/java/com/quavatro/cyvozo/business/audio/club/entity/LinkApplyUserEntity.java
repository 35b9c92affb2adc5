/*
 * Holds one applicant's profile for a link-apply list, plus two UI flags, isFooter and isSelected,
 * that both start as false.
 */
package com.quavatro.cyvozo.business.audio.club.entity;

import com.quavatro.cyvozo.base.utils.ProguardKeep;

public class LinkApplyUserEntity implements ProguardKeep{
    public int id;
    public String nick;
    public int slt;
    public int level;
    public int gender = 3;
    public String portrait;
    public String description;
    public boolean isFooter = false;
    public boolean isSelected = false;

    /**
     * Builds an entry in which only isFooter is set; every profile field keeps its default.
     */
    public LinkApplyUserEntity(boolean isFooter) {
        this.isFooter = isFooter;
    }

    public String getPortrait() {
        return portrait;
    }

    public LinkApplyUserEntity() {
    }
}

/*
 * Feed label entry with id, name and invite text, plus local selection and enabled flags.
 */
package com.quavatro.cyvozo.business.main.home.model.entity;

import com.quavatro.cyvozo.base.utils.ProguardKeep;

public class HomeFeedLabelModel implements ProguardKeep {

    public int tagid;
    public String tag_name;
    public String invite_desc;

    public boolean isSelect = false;
    public boolean isEnabled = true;

    public int selected = 0;

    public HomeFeedLabelModel(int tagid, String tag_name, String invite_desc){
        this.tagid = tagid;
        this.tag_name = tag_name;
        this.invite_desc = invite_desc;
    }

    /**
     * Gson runs this constructor, so fields absent from the JSON keep isEnabled true and the other
     * fields false or zero.
     */
    public HomeFeedLabelModel(){

    }
}

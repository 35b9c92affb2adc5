/*
 * One album slot: the picture URL in pic and a numeric state, which Gson maps from the keys pic
 * and state.
 */
package com.quavatro.cyvozo.business.user.album.model;

import com.google.gson.annotations.SerializedName;
import com.quavatro.cyvozo.base.utils.ProguardKeep;

/**
 * 类描述:相册item
 */

public class AlbumItem implements ProguardKeep {

    @SerializedName("pic")
    public String pic;
    @SerializedName("state")
    public int state;

    public AlbumItem(String pic, int state) {
        this.pic = pic;
        this.state = state;
    }
}

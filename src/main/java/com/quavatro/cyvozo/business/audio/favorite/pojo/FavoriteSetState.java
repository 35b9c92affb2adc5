/*
 * Gson target for the set-favourite reply, holding the "state" value it returns.
 */
package com.quavatro.cyvozo.business.audio.favorite.pojo;

import com.google.gson.annotations.SerializedName;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

//收藏/取消收藏直播间
public class FavoriteSetState extends BaseModel {

    @SerializedName("state")
    public int state;
}

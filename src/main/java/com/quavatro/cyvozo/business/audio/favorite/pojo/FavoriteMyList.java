/*
 * Gson target for one page of favourite rooms, echoing uid, page and pagesize; live stays null
 * when the "live" key is absent.
 */
package com.quavatro.cyvozo.business.audio.favorite.pojo;

import com.google.gson.annotations.SerializedName;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;

import java.util.List;

//我的收藏房间列表
public class FavoriteMyList extends BaseModel {

    @SerializedName("uid")
    public int uid;
    @SerializedName("page")
    public int page;
    @SerializedName("pagesize")
    public int pagesize;
    @SerializedName("live")
    public List<LiveModel> live;
}

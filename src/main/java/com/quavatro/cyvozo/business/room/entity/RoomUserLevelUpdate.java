/*
 * Gson model of a room user level update, holding a level number, a level image URL, text content,
 * a dt value and a tp string. Gson maps tp from the key "tp" by its field name.
 */
package com.quavatro.cyvozo.business.room.entity;

import com.google.gson.annotations.SerializedName;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

public class RoomUserLevelUpdate extends BaseModel {

    @SerializedName("level")
    public int level;
    @SerializedName("level_url")
    public String level_url;
    @SerializedName("content")
    public String content;
    @SerializedName("dt")
    public int dt;
    public String tp;


}

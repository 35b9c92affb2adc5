/*
 * Server reply whose data array becomes a list of room game properties, next to the inherited
 * dm_error and error_msg.
 */
package com.quavatro.cyvozo.common.plugin.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * <br> Description: 房间游戏的配置信息实体
 * <p>
 * <br>
 */
public class RoomGameConfigModel extends BaseModel {

    @SerializedName("data")
    public List<RoomGameProperty> properties;
}

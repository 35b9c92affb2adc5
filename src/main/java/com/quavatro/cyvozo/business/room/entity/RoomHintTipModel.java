package com.quavatro.cyvozo.business.room.entity;

import com.google.gson.annotations.SerializedName;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

/**
 * 房间文字tip消息实体类
 */
public class RoomHintTipModel extends BaseModel {

    /**
     参    数	说       明
     c	        提示信息
     backgroud_color 背景颜色
     word_color      字体颜色
     show_time       持续时间
     pos             显示位置
     */

    @SerializedName("c")
    public String c;

    /**
     * The key string must match the server's spelling exactly. Keep it as written when renaming
     * the field.
     */
    @SerializedName("backgroud_color")
    public String backgroud_color;

    @SerializedName("word_color")
    public String word_color;

    @SerializedName("show_time")
    public int show_time;

    @SerializedName("pos")
    public String pos;
}

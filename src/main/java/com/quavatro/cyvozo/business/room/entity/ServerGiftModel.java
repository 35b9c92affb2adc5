/*
 * Describes one gift as the server sends it, mapped from JSON by Gson through @SerializedName. It
 * carries id, type, resource id, name, gold and point prices, count, repeat limit, order and
 * gesture and display flags. It also holds a HeartColor and a nested SubResModel, and it can be
 * serialized with Java serialization.
 */
package com.quavatro.cyvozo.business.room.entity;

import com.google.gson.annotations.SerializedName;
import com.quavatro.cyvozo.business.room.ui.bean.HeartColor;

import java.io.Serializable;

public class ServerGiftModel implements Serializable {

    /**
     * A fixed version id keeps Java-serialized copies readable as long as the field layout stays
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    @SerializedName("id")                //礼物id
    public int id;
    @SerializedName("type")               // 礼物类型
    public int type = 0;
    @SerializedName("res_id")            //资源id
    public int res_id;
    @SerializedName("name")            //礼物名称
    public String name;
    @SerializedName("gold")            //金币价格
    public int gold;
    @SerializedName("point")
    public int point;
    @SerializedName("num")            //礼物数量
    public int num;
    @SerializedName("repeat")                // 最大循环次数
    public int repeat;
    @SerializedName("seq")
    public int seq;
    /**
     * heartColor, bundle, sub_res and from_type have no annotation, so Gson matches them by field
     * name.
     */
    public HeartColor heartColor;
    public int bundle;                //是否是套装
    /**
     * Starts as an empty SubResModel, so objects built by the default constructor never have a
     * null sub_res until it is reassigned.
     */
    public SubResModel sub_res = new SubResModel();

    @SerializedName("gesture_resource")
    public int gesture_resource;
    @SerializedName("gesture_switch")      // 是否有手势
    public int gesture_switch;
    @SerializedName("show_state")        // 推送到主界面状态
    public int show_state;

    /*** 来源类型 ***/
    public int from_type;

    @SerializedName("no_clr_sc")
    public int no_clr_sc;


    /**
     * Logs a subset of fields. type, sub_res, the gesture fields, show_state, from_type and
     * no_clr_sc are left out.
     */
    @Override
    public String toString() {
        return "ServerGiftModel{" +
                "id=" + id +
                ", res_id=" + res_id +
                ", name='" + name + '\'' +
                ", gold=" + gold +
                ", point=" + point +
                ", num=" + num +
                ", repeat=" + repeat +
                ", bundle=" + bundle +
                ", seq=" + seq +
                ", heartColor=" + heartColor +
                '}';
    }
}

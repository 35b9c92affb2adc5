/*
 * Key gold fills value; unit keeps its preset text unless the payload sends a unit key.
 */
package com.quavatro.cyvozo.business.game.bubble.entity;

import com.google.gson.annotations.SerializedName;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

/**
 * 消息通知
 */
public class RewardPubMessageModel extends BaseModel {
    @SerializedName("name")
    public String name;

    @SerializedName("gold")
    public int value;

    public String unit = "钻石";
}

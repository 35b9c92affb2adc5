/*
 * Gson model of the reward history that BubbleRewardAdapter shows: each record carries a gift id
 * looked up through the presenter, a type where 1 selects the timed-item layout, and a time in
 * seconds.
 */
package com.quavatro.cyvozo.business.game.bubble.entity;

import com.google.gson.annotations.SerializedName;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.io.Serializable;
import java.util.List;

public class GameBubbleReward extends BaseModel {
    @SerializedName("reward_list")
    public List<Reward> reward_list;

    public static class Reward implements Serializable {
        //礼物id
        @SerializedName("gift_id")
        public int gift_id;

        @SerializedName("type")
        public int type;
        //获得时间
        @SerializedName("optime")
        public long optime;
    }
}

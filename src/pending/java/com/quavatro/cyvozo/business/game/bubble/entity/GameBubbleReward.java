package com.quavatro.cyvozo.business.game.bubble.entity;

import com.google.gson.a.c;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.io.Serializable;
import java.util.List;

public class GameBubbleReward extends BaseModel {
    @c(a = "reward_list")
    public List<Reward> reward_list;

    public static class Reward implements Serializable {
        //礼物id
        @c(a = "gift_id")
        public int gift_id;

        /**
         * BubbleRewardHolder shows validity and description for type 1 and gold for other types.
         */
        @c(a = "type")
        public int type;
        //获得时间
        @c(a = "optime")
        public long optime;
    }
}

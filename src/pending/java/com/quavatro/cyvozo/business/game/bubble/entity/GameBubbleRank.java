package com.quavatro.cyvozo.business.game.bubble.entity;

import com.google.gson.a.c;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.io.Serializable;
import java.util.List;

public class GameBubbleRank extends BaseModel {
    @c(a = "rank_list")
    public List<Rank> rank_list;

    /**
     * One ranking entry and its user.
     */
    public static class Rank implements Serializable {
        @c(a = "rank")
        public int rank;

        /**
         * reward is a String here, while BubbleRankV2 keeps reward as an int.
         */
        @c(a = "reward")
        public String reward;

        @c(a = "user")
        public User user;
    }

    public static class User implements Serializable {
        @c(a = "portrait")
        public String portrait;

        @c(a = "id")
        public int id;

        @c(a = "nick")
        public String nick;

        @c(a = "level")
        public int level;

        @c(a = "gender")
        public int gender;

        @c(a = "point")
        public int point;
    }
}

package com.quavatro.cyvozo.business.game.bubble.entity;

import com.google.gson.a.c;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.io.Serializable;
import java.util.List;

public class GameBubbleSwitch extends BaseModel {
    /**
     * Here data is a JSON array of switches, unlike the single data object in GameBubbleConfig.
     */
    @c(a = "data")
    public List<Switch> data;

    public static class Switch implements Serializable {
        @c(a = "id")
        public int id;

        @c(a = "business")
        public String business;

        @c(a = "value")
        public int value;
    }
}

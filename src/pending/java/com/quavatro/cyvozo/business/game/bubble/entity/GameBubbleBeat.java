package com.quavatro.cyvozo.business.game.bubble.entity;

import com.google.gson.a.c;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.util.List;

/**
 * Any key missing from the response leaves its field null or zero.
 */
public class GameBubbleBeat extends BaseModel {
    @c(a = "reward_gifts")
    public List<Integer> reward_gifts;

    @c(a = "bill_id")
    public String bill_id;

    @c(a = "hammers")
    public int hammers;

    @c(a = "used")
    public int used;
}

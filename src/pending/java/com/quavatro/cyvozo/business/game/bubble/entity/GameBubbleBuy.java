package com.quavatro.cyvozo.business.game.bubble.entity;

import com.google.gson.a.c;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

/**
 * The only declared field is the hammers count.
 */
public class GameBubbleBuy extends BaseModel{
    @c(a = "hammers")
    public int hammers;
}

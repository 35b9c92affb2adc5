package com.quavatro.cyvozo.business.game.bubble.entity;

import com.google.gson.a.c;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

/**
 * 消息通知
 */
public class RewardPubMessageModel extends BaseModel {
    @c(a = "name")
    public String name;

    /**
     * The JSON key "gold" fills value. unit has no key annotation and keeps its default text.
     */
    @c(a = "gold")
    public int value;

    public String unit = "钻石";
}

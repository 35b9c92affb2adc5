/*
 * Serializable plain data holder for a card's payload; HomeRecCard reads its live_info field for
 * equality and hashing.
 */
package com.quavatro.cyvozo.business.main.recommend.entity;

import com.quavatro.cyvozo.common.plugin.model.LiveModel;

import java.io.Serializable;

public class CardData implements Serializable {
    public int pos;
    public String redirect_type;
    public String text;
    public RecExtra extra;
    public String token;
    public LiveModel live_info;
    public HomeRecChannel channel;
}

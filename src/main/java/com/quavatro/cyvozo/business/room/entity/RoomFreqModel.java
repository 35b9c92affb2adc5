package com.quavatro.cyvozo.business.room.entity;

/**
 * One rate limit of a room ("lmts" entry): tp names the action ("cht" chat, "lk" like), lmt its
 * limit.
 */
public class RoomFreqModel {
    public String tp;
    public int lmt;
}

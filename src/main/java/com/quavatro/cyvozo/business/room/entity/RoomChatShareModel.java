package com.quavatro.cyvozo.business.room.entity;

/**
 * The share button of a room chat message: its text and whether tapping it shares the room.
 */
public class RoomChatShareModel {
    public String btnContent;
    public boolean clickShare;
}

package com.wellara.chorus.ktv.entity.room;

import com.wellara.chorus.ktv.entity.BaseVersionEntity;
import com.quavatro.cyvozo.base.utils.ProguardKeep;

/**
 * Versioned reminder for a room, pairing room_id with a content string.
 */
public class RoomRemindEntity extends BaseVersionEntity implements ProguardKeep {
    public String room_id;
    public String content;
}

/*
 * Versioned grab-mic message naming the room by room_id and live_type and the song by song_id.
 */
package com.wellara.chorus.ktv.entity.room;

import com.wellara.chorus.ktv.entity.BaseVersionEntity;
import com.quavatro.cyvozo.base.utils.ProguardKeep;

/**
 * 抢麦
 */
public class LinkGrabEntity extends BaseVersionEntity implements ProguardKeep {
    public String room_id;
    public String live_type;
    public String song_id;
}

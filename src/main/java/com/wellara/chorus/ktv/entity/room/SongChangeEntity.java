package com.wellara.chorus.ktv.entity.room;

import com.wellara.chorus.ktv.entity.BaseVersionEntity;
import com.quavatro.cyvozo.base.utils.ProguardKeep;

/**
 * Versioned song-change notice for a room, with an integer num and a boolean remind flag.
 */
public class SongChangeEntity extends BaseVersionEntity implements ProguardKeep {
    public String room_id;
    public String live_type;
    public int num;
    public boolean remind;
}

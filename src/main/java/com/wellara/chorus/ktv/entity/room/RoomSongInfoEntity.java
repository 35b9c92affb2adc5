package com.wellara.chorus.ktv.entity.room;

import com.wellara.chorus.ktv.entity.BaseVersionEntity;
import com.quavatro.cyvozo.base.utils.ProguardKeep;

/**
 * Versioned message carrying song data together with an integer countdown.
 */
public class RoomSongInfoEntity extends BaseVersionEntity implements ProguardKeep {
    public SongData song;
    public int countdown;
}

package com.wellara.chorus.ktv.entity.room;

import com.wellara.chorus.ktv.entity.BaseVersionEntity;
import com.quavatro.cyvozo.base.utils.ProguardKeep;

/**
 * Versioned wrapper around one RoomData holding the room's details and status.
 */
public class RoomInfoEntity extends BaseVersionEntity implements ProguardKeep {
    public RoomData room;
}

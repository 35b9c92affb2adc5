/*
 * Room description with ids, name, stream address, owner and status, where status 9 means
 * dissolved.
 */
package com.wellara.chorus.ktv.entity.room;

import com.quavatro.cyvozo.base.utils.ProguardKeep;

/**
 * 房间信息
 */

public class RoomData implements ProguardKeep {
    /**
     * Room status.
     */
    private static final int ROOM_DISSOLVE = 9;
    public String room_id;
    public String live_type;
    public String name;
    public String stream_addr_cdn;
    public int owner;
    public int status;

    /**
     * 是否房间已解散.
     *
     * @return true:房间已解散
     */
    public boolean isDissolve() {
        // Only status 9 reports dissolved; every other status, including the default 0, returns
        // false.
        return status == ROOM_DISSOLVE;
    }

}

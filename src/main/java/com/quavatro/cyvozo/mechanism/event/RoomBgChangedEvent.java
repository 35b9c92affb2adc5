package com.quavatro.cyvozo.mechanism.event;

import com.quavatro.cyvozo.common.plugin.model.RoomBgInfo;

/**
 * A room background was picked in the background list.
 */
public class RoomBgChangedEvent {
    public RoomBgInfo bgInfo;

    public RoomBgChangedEvent(RoomBgInfo bgInfo) {
        this.bgInfo = bgInfo;
    }
}

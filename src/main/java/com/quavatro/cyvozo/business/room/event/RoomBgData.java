/*
 * Immutable pairing of a room background key with its RoomBgInfo; both fields are final and set
 * once by the constructor.
 */
package com.quavatro.cyvozo.business.room.event;

import com.quavatro.cyvozo.common.plugin.model.RoomBgInfo;

/**
 * 包装房间背景的 Key 和 RoomBgInfo.
 */
public class RoomBgData {

    /**
     * 房间背景的 Key.
     */
    public final String bgKey;

    /**
     * 房间背景的模型.
     */
    public final RoomBgInfo bgInfo;

    public RoomBgData(String bgKey, RoomBgInfo bgInfo) {
        this.bgKey = bgKey;
        this.bgInfo = bgInfo;
    }
}

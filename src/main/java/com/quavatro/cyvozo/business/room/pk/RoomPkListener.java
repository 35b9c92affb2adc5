/*
 * Room PK event callbacks: a request to show the invite dialog, plus start, update and end events
 * carrying the rank model.
 */
package com.quavatro.cyvozo.business.room.pk;

import com.quavatro.cyvozo.business.room.pk.model.msg.RoomPkRankModel;

/**
 * 房间 PK 事件监听接口
 */
public interface RoomPkListener {
    void showInviteDialog();

    void onPkUpdated(RoomPkRankModel rankModel);

    void onPkStarted(RoomPkRankModel rankModel);

    void onPkEnded(RoomPkRankModel rankModel);
}

/*
 * Response model whose data field holds one RoomPkRankModel.InfoBean and is emitted by
 * AudioRoomPkNetManager.getPkResult.
 */
package com.quavatro.cyvozo.business.room.pk.model.entity;

import com.quavatro.cyvozo.business.room.pk.model.msg.RoomPkRankModel;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

public class PkResultModel extends BaseModel {

    public RoomPkRankModel.InfoBean data;
}

/*
 * Holds one RoomPkMatchRespModel in a public field that the constructor sets.
 */
package com.quavatro.cyvozo.business.room.pk.holder;

import com.quavatro.cyvozo.business.room.pk.model.msg.RoomPkMatchRespModel;

public class PkMatchRespHolder {

    public RoomPkMatchRespModel matchRespModel;

    public PkMatchRespHolder(RoomPkMatchRespModel model) {
        matchRespModel = model;
    }
}

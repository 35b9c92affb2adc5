/*
 * Holds one RoomPkRankModel in a public field that the constructor sets.
 */
package com.quavatro.cyvozo.business.room.pk.holder;

import com.quavatro.cyvozo.business.room.pk.model.msg.RoomPkRankModel;

public class PkRankHolder {
    public RoomPkRankModel rankModel;

    public PkRankHolder(RoomPkRankModel pkRankModel) {
        rankModel = pkRankModel;
    }
}

/*
 * Holds one RoomPkRankModel in a public field that the constructor sets, in the same shape as
 * PkRankHolder.
 */
package com.quavatro.cyvozo.business.room.pk.holder;

import com.quavatro.cyvozo.business.room.pk.model.msg.RoomPkRankModel;

public class PkRankInfoHolder {
    public RoomPkRankModel rankModel;

    public PkRankInfoHolder(RoomPkRankModel pkRankModel){
        this.rankModel = pkRankModel;
    }
}

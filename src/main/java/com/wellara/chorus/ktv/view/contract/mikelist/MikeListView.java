package com.wellara.chorus.ktv.view.contract.mikelist;

import com.wellara.chorus.ktv.entity.room.RspKtvMikeListEntity;

/**
 * The room's mic queue on screen.
 */
public interface MikeListView {
    void showMikeList(RspKtvMikeListEntity result);
}

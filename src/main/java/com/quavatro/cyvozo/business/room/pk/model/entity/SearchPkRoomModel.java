/*
 * One room entry in the default or search list. Here pk_state is an int, unlike the boolean in the
 * switch models.
 */
package com.quavatro.cyvozo.business.room.pk.model.entity;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;

public class SearchPkRoomModel extends BaseModel {
    public LiveModel live;
    public int slot_num;
    public boolean is_favorite;
    public int pk_state;
}

/*
 * Receives a room list plus a type tag, which the presenter sets to "pk_room_default" or
 * "pk_room_search".
 */
package com.quavatro.cyvozo.business.room.pk.search.contract;

import com.quavatro.cyvozo.business.room.pk.model.entity.SearchPkRoomModel;

import java.util.List;

public interface SearchPkRoomCallback {
    void onSearchResult(List<SearchPkRoomModel> searchPkRoomModel, String type);
}

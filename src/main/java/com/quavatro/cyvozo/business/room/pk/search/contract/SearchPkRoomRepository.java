/*
 * Contract for fetching room lists as Observables, either the default list for a live id and uid
 * or the results of a keyword search.
 */
package com.quavatro.cyvozo.business.room.pk.search.contract;

import com.quavatro.cyvozo.business.room.pk.model.entity.SearchPkRoomModel;

import java.util.List;

import rx.Observable;

public interface SearchPkRoomRepository {

    Observable<List<SearchPkRoomModel>> loadDefaultPkRooms(String liveId, int uid);
    Observable<List<SearchPkRoomModel>> searchPkRooms(String keyword);
}

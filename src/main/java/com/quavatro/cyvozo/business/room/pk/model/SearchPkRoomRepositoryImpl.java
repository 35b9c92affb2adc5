/*
 * Adapts the network manager's room-list Observables into plain list streams for the search
 * contract. Both methods unwrap the SearchPkRoomResultModel to its data list and replace a null
 * result or a null list with a new empty ArrayList. Downstream code can therefore call size()
 * without a null check.
 */
package com.quavatro.cyvozo.business.room.pk.model;

import com.quavatro.cyvozo.business.room.pk.model.entity.SearchPkRoomModel;
import com.quavatro.cyvozo.business.room.pk.model.entity.SearchPkRoomResultModel;
import com.quavatro.cyvozo.business.room.pk.search.contract.SearchPkRoomRepository;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Func1;
import rx.Observable;

public class SearchPkRoomRepositoryImpl implements SearchPkRoomRepository {

    @Override
    public Observable<List<SearchPkRoomModel>> loadDefaultPkRooms(String liveid, int uid) {
        // getDefaultPkRooms already turns a null data list into a null result, so for this stream
        // toRoomList only ever sees null or a result that has a list.
        return AudioRoomPkNetManager.getDefaultPkRooms(liveid, uid).map(new Func1<SearchPkRoomResultModel, List<SearchPkRoomModel>>() {
            public List<SearchPkRoomModel> toRoomList(SearchPkRoomResultModel response) {
                if (response == null || response.data == null) {
                    // A fresh raw ArrayList is returned on each miss, so an empty result shares
                    // nothing with other emissions.
                    return new ArrayList();
                }
                // The parsed list is returned as it is, not copied.
                return response.data;
            }
            @Override
            public List<SearchPkRoomModel> call(SearchPkRoomResultModel response) {
                return toRoomList(response);
            }
        });
    }

    @Override
    public Observable<List<SearchPkRoomModel>> searchPkRooms(String keyword) {
        // searchPkRooms can emit a result whose data is null, so here the second half of the check
        // is the one that prevents a null list.
        return AudioRoomPkNetManager.searchPkRooms(keyword).map(new Func1<SearchPkRoomResultModel, List<SearchPkRoomModel>>() {
            public List<SearchPkRoomModel> toRoomList(SearchPkRoomResultModel response) {
                if (response == null || response.data == null) {
                    return new ArrayList();
                }
                return response.data;
            }
            @Override
            public List<SearchPkRoomModel> call(SearchPkRoomResultModel response) {
                return toRoomList(response);
            }
        });
    }
}

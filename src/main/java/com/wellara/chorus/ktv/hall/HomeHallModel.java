package com.wellara.chorus.ktv.hall;

import com.wellara.chorus.http.ApiRequest;
import com.wellara.chorus.ktv.hall.entity.HomeHallCreateEntity;
import com.wellara.chorus.ktv.hall.entity.HomeHallEntity;
import com.quavatro.cyvozo.network.http.response.JsonHttpResponse;

import java.util.List;

import rx.Observable;

/**
 * The hall's server requests (MF_HALL_LIST, MF_HALL_ROOMINFOS, MF_ROOM_CREATE). Each returns the
 * response of one request; nothing is sent before subscribing.
 */
public class HomeHallModel {

    /** One page of rooms starting at offset (0 for the first page). */
    public Observable<JsonHttpResponse<HomeHallEntity>> requestHallPage(int offset) {
        HomeHallNetManager.GetLiveUsersReq req = new HomeHallNetManager.GetLiveUsersReq();
        req.offset = offset;
        return ApiRequest.request(req, new JsonHttpResponse<>(HomeHallEntity.class), null);
    }

    /** Current details of the rooms with the given ids. */
    public Observable<JsonHttpResponse<HomeHallEntity>> requestRoomDetails(List<String> roomIds) {
        HomeHallNetManager.PartReq req = new HomeHallNetManager.PartReq();
        if (roomIds != null) {
            for (String id : roomIds) {
                req.data.add(new HomeHallNetManager.RoomIdItem(id));
            }
        }
        return ApiRequest.request(req, new JsonHttpResponse<>(HomeHallEntity.class), null);
    }

    /** Creates the user's room, or finds the one the user already has (result type 2). */
    public Observable<JsonHttpResponse<HomeHallCreateEntity>> requestCreateRoom() {
        HomeHallNetManager.CreateRoomReq req = new HomeHallNetManager.CreateRoomReq();
        return ApiRequest.request(req, new JsonHttpResponse<>(HomeHallCreateEntity.class), null);
    }
}

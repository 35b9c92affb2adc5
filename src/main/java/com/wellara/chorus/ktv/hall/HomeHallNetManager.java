/*
 * Request parameter classes for three hall calls: room creation, the paged hall list, and a batch
 * room-info lookup. Each request class carries a `RequestInfo` annotation that pairs a URL key
 * with `InkeDefaultURLBuilder`. Its public fields hold the values the network layer sends. The
 * constructors are package-private, so only hall-package code can create the requests.
 */
package com.wellara.chorus.ktv.hall;

import com.wellara.chorus.http.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.UrlBuilder;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

import java.util.ArrayList;

public final class HomeHallNetManager {

    @UrlBuilder.RequestInfo(urlKey = "MF_ROOM_CREATE", builder = InkeDefaultURLBuilder.class)
    public static class CreateRoomReq extends ParamEntity {
        public String live_type;

        /**
         * Package-private: only the hall package (HomeHallModel) creates this request.
         */
        CreateRoomReq() {}
    }

    @UrlBuilder.RequestInfo(urlKey = "MF_HALL_LIST", builder = InkeDefaultURLBuilder.class)
    public static class GetLiveUsersReq extends ParamEntity {
        public int offset;

        GetLiveUsersReq() {}
    }

    @UrlBuilder.RequestInfo(urlKey = "MF_HALL_ROOMINFOS", builder = InkeDefaultURLBuilder.class)
    public static class PartReq extends ParamEntity {
        /**
         * Starts as an empty list rather than null, so callers add `RoomIdItem` entries straight
         * away without creating it.
         */
        public ArrayList<RoomIdItem> data = new ArrayList<RoomIdItem>();

        PartReq() {}
    }

    /**
     * Not annotated and not a `ParamEntity`, so it is only an element of `PartReq.data` and never
     * a request on its own.
     */
    public static final class RoomIdItem  {
        public String roomId;

        public RoomIdItem(String id) {
            roomId = id;
        }
    }
}

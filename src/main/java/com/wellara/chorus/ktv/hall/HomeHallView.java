package com.wellara.chorus.ktv.hall;

import com.wellara.chorus.ktv.hall.entity.HomeHallCreateEntity;
import com.wellara.chorus.ktv.hall.entity.HomeHallEntity;

/**
 * The KTV hall screen as its presenter sees it.
 */
public interface HomeHallView {

    /**
     * Results of the hall's requests, delivered on the main thread.
     */
    interface Callback {
        /** The first page of rooms; null when the request failed. */
        void showHallData(HomeHallEntity entity);

        /** A further page of rooms (never null; a failed page has no rooms and no has_more). */
        void appendHallData(HomeHallEntity entity);

        /** Fresh details of the rooms shown at list positions start..end. */
        void onRoomsUpdated(HomeHallEntity entity, int start, int end);

        /** The created (or already existing) room; null when the request failed. */
        void onRoomCreated(HomeHallCreateEntity entity);
    }
}

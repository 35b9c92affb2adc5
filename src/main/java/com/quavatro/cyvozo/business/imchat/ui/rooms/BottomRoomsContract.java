/*
 * Pairs a view that shows empty, loading or room-list states with a presenter that the view starts
 * and stops.
 */
package com.quavatro.cyvozo.business.imchat.ui.rooms;

import com.quavatro.cyvozo.common.plugin.model.LiveModel;

import java.util.List;

public interface BottomRoomsContract {
    interface View2 {
        void showEmpty();

        void showLoading();

        void showRooms(List<LiveModel> rooms);
    }

    interface Presenter {
        void start();

        void stop();
    }
}

/*
 * Contracts for the pop-up list: one listener redraws it; the data source stores events and
 * reports their list and size.
 */
package com.cyvozo.gift.enterroom;

import com.cyvozo.gift.delegate.event.EnterRoomEvent;

import java.util.List;

public interface EnterRoomCallbacks {

    interface OnEffectFinishedListener {
        void refresh();
    }

    interface EnterRoomDataSource {
        void add(EnterRoomEvent event);
        List getEvents();
        int getSize();
    }
}

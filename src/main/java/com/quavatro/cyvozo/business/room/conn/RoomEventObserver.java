/*
 * Adapts java.util.Observer for room events: update forwards only RoomEventBus.RoomEvent
 * arguments, ignores any other argument, and passes the event's name and payload to onMessage.
 */
package com.quavatro.cyvozo.business.room.conn;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

public abstract class RoomEventObserver implements Observer {

    @Override
    public final void update(Observable o, Object arg) {

        if (arg instanceof RoomEventBus.RoomEvent) {
            RoomEventBus.RoomEvent roomEvent = (RoomEventBus.RoomEvent) arg;
            onMessage(roomEvent.eventName, roomEvent.payload);
        }
    }


    public abstract void onMessage(String liveId, JSONObject payload);
}

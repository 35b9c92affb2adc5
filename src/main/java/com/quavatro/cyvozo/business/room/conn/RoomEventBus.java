/*
 * Receives every connection message from ConnMessageCenter, keeps those whose liveid matches the
 * current room, and notifies java.util.Observable observers with a pooled RoomEvent holding the
 * message and its event name. The listener is registered once, when the singleton is built. Each
 * event is recycled right after notification, so observers must copy anything they need before
 * returning.
 */
package com.quavatro.cyvozo.business.room.conn;

import androidx.core.util.Pools;

import com.wellara.conn.ConnMessageCenter;
import com.quavatro.cyvozo.common.collect.Optional;

import java.util.Observable;

import org.json.JSONObject;

/**
 * 按 liveId 过滤并分发房间消息
 */
public class RoomEventBus extends Observable {

    private static final RoomEventBus instance = new RoomEventBus();

    /**
     * Written by RoomConnectionManager.enterRoom through setLiveId and read on the message
     * callback. Before any room is entered it is empty, so messages with liveid "0" or with no
     * liveid still pass.
     */
    private volatile String currentLiveId = "";

    private RoomEventBus() {
        ConnMessageCenter.getInstance().register(object -> onMessage(object));
    }

    private void onMessage(JSONObject message) {
        String liveId = currentLiveId;
        if (LiveIdHelper.isLiveIdMatch(message, liveId)) {
            dispatch(RoomEvent.obtain(extractEventName(message), message));
        }
    }

    private static String extractEventName(JSONObject message) {
        // The name is the "ev" field of the "b" object; a message without "b" yields an empty
        // name.
        JSONObject json = message.optJSONObject("b");
        return Optional.ofNullable(json)
                .map(object -> readEventField(object))
                .orElse("");
    }

    private static String readEventField(JSONObject object) {
        return object.optString("ev");
    }

    public static RoomEventBus getInstance() {
        return instance;
    }

    /* package */
    void setLiveId(String liveId) {
        currentLiveId = liveId;
    }

    public void clearObservers() {
        deleteObservers();
    }

    public void addListener(RoomEventObserver observer) {
        addObserver(observer);
    }

    public void removeListener(RoomEventObserver observer) {
        deleteObserver(observer);
    }

    public void dispatch(RoomEvent data) {
        // notifyObservers does nothing unless the changed flag is set, and it clears the flag, so
        // each dispatch sets it again.
        setChanged();
        try {
            notifyObservers(data);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            data.recycle();
        }
    }

    /* package */ static class RoomEvent {

        private static final Pools.Pool<RoomEvent> pool = new Pools.SimplePool<>(10);

        public String eventName;

        public JSONObject payload;

        private RoomEvent() {
        }

        static RoomEvent obtain(String eventName, JSONObject payload) {
            RoomEvent event = pool.acquire();
            if (event == null) {
                event = new RoomEvent();
            }
            event.eventName = eventName;
            event.payload = payload;
            return event;
        }

        void recycle() {
            eventName = null;
            payload = null;
            pool.release(this);
        }
    }

}

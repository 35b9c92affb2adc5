/*
 * Unsynchronized list of enter-room events that serves as the EnterRoomDataSource. getEvents
 * returns the live list itself, so callers see later additions.
 */
package com.cyvozo.gift.enterroom.queue;

import com.cyvozo.gift.delegate.event.EnterRoomEvent;
import com.cyvozo.gift.enterroom.EnterRoomCallbacks;

import java.util.LinkedList;
import java.util.List;

/**
 * 入场特效事件队列
 */
public class EnterRoomEventQueue implements EnterRoomCallbacks.EnterRoomDataSource {
    private final int capacity = 200;
    private int size = 0;
    private LinkedList<EnterRoomEvent> events = new LinkedList();

    public EnterRoomEventQueue() {
    }

    @Override
    public void add(EnterRoomEvent event) {
        // The check uses the counter, not capacity: once the counter is above 200, the most
        // recently added event is dropped before the new one is appended.
        if(this.size > 200) {
            this.events.removeLast();
            --this.size;
        }

        this.events.add(event);
        ++this.size;
    }

    @Override
    public List getEvents() {
        return this.events;
    }

    @Override
    public int getSize() {
        return this.events != null?this.events.size():0;
    }
}

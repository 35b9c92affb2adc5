/*
 * Ordered, serializable batch of event and exception records. All methods lock on the instance,
 * and toJsonArray turns the batch into a JSON array, one object per record, in insertion order.
 */
package com.jl.common.event;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class EventCollection implements Serializable {
    private static final long serialVersionUID = 20190926021L;

    /**
     * Package-visible so that EventQueue can iterate it directly; such direct access bypasses the
     * synchronized methods.
     */
    final List<FiledTools> eventsList = new ArrayList<>();

    synchronized void add(FiledTools event) {
        eventsList.add(event);
    }

    synchronized void add(List<FiledTools> filedTools) {
        if (!filedTools.isEmpty()) {
            eventsList.addAll(filedTools);
        }
    }

    /**
     * Copies the other collection's list while holding only this instance's lock, not the other's.
     */
    synchronized void add(EventCollection collection) {
        if (!collection.eventsList.isEmpty()) {
            eventsList.addAll(collection.eventsList);
        }
    }

    synchronized int size() {
        return eventsList.size();
    }

    synchronized boolean isEmpty() {
        return eventsList.size() == 0;
    }

    synchronized JSONArray toJsonArray() {
        JSONArray array = new JSONArray();
        for (int i = 0; i < eventsList.size(); i++) {
            JSONObject object = eventsList.get(i).toJsonObject();
            array.put(object);
        }
        return array;
    }

}

/*
 * Parses a response string into an entity of the constructor's class and keeps it for later
 * retrieval.
 */
package com.quavatro.cyvozo.autotrack.model;

import com.quavatro.cyvozo.json.SafeJsonUtils;

import org.json.JSONObject;

public class AutoTrackResponse<E> {
    private Class<E> mEntityClass;
    protected E resultEntity;

    public AutoTrackResponse(Class<E> cls) {
        this.mEntityClass = cls;
    }

    /**
     * Only the string is parsed; returns true when a non-null entity results.
     */
    public boolean parserBody(String msg, JSONObject json) {
        this.resultEntity = SafeJsonUtils.fromJson(msg, this.mEntityClass);
        return this.resultEntity != null;
    }

    public E getResultEntity() {
        return this.resultEntity;
    }
}

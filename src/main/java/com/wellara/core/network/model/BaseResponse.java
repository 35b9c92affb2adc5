/*
 * Parses a response string with SafeJsonUtils into the entity class given at construction;
 * parserBody stores the result, null included, and reports whether it was non-null, for
 * getResultEntity to return.
 */
package com.wellara.core.network.model;

import com.quavatro.cyvozo.json.SafeJsonUtils;

import org.json.JSONObject;

public class BaseResponse<E> {
    protected E resultEntity;
    private Class<E> mEntityClass;

    public BaseResponse(Class<E> eClass) {
        mEntityClass = eClass;
    }

    public boolean parserBody(String string, JSONObject object) {
        E base = SafeJsonUtils.fromJson(string, mEntityClass);
        this.resultEntity = base;
        return base != null;
    }

    public E getResultEntity() {
        return resultEntity;
    }
}

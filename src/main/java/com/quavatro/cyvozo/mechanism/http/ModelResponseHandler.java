/*
 * Parses a JSON response body into a BaseModel subclass with SafeJsonUtils. It copies the model's
 * dm_error and error_msg into the inherited error fields and treats dm_error 0 as success. If
 * parsing throws, it builds an empty model with dm_error -1 instead.
 */
package com.quavatro.cyvozo.mechanism.http;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.json.SafeJsonUtils;
import com.quavatro.cyvozo.network.http.response.BaseResponseHandler;

import org.json.JSONObject;

/**
 * @param <E>
 */
public class ModelResponseHandler<E extends BaseModel> extends BaseResponseHandler {

    private Class<E> modelClass;
    private E model;

    public ModelResponseHandler(Class<E> modelClass) {
        this.modelClass = modelClass;
    }

    @Override
    public void parseResponse(String rawData) {
        try {
            model = (E) SafeJsonUtils.fromJson(rawData, modelClass);
            // If fromJson returns null, this dereference throws, and the catch below builds the
            // fallback model.
            this.errorCode = model.dm_error;
            this.errorMessage = model.error_msg;
            this.success = this.errorCode == 0;
        } catch (Exception e) {
            try {
                // The fallback needs a no-argument constructor on modelClass. If newInstance
                // fails, model keeps its earlier value, the failure is only printed, and success
                // is not changed on this path.
                model = modelClass.newInstance();
                model.dm_error = -1;
                model.error_msg = errorMessage;
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    @Override
    public boolean parseExtra(String rawData, JSONObject jsonObj) {
        return false;
    }

    public E getModel() {
        return model;
    }

    /** The parsed model, as getModel(); Kotlin callers read it as entity. */
    public E getEntity() {
        return model;
    }
}

/*
 * Base class for upload requests: data carries the JSON array string, sent under the parameter
 * name data.
 */
package com.jl.common.event;

import android.content.Context;

import com.jl.common.request.RequestParam;
import com.jl.common.request.RequestTools;

/**
 * <p>Title: EventRequest</p>
 * <p>Description: 事件发送请求类</p>
 */

public abstract class EventRequest extends RequestTools {
    @RequestParam("data")
    public String data;

    protected EventRequest(String data) {
        this.data = data;
    }

    /**
     * Called before each upload to update the subclass's own fields.
     */
    protected abstract void fresh(Context context);
}

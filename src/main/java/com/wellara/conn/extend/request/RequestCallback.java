package com.wellara.conn.extend.request;

import org.json.JSONObject;

/**
 * Answer to a request sent through a RequestSender.
 */
public interface RequestCallback {
    void onSuccess(JSONObject response);

    void onFail(int code, Throwable error);
}

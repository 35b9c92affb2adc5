/*
 * Collects a command, a body and an optional RequestCallback; build() adapts the callback into a
 * SendCallback and hands all three to SendRequest.Builder.
 */
package com.wellara.conn.extend.request;

import com.wellara.conn.core.uint.UInt16;
import com.wellara.conn.extend.send.SendCallback;
import com.wellara.conn.extend.send.SendRequest;

import org.json.JSONObject;

/**
 * Builds the SendRequest of a command and body, answering to a RequestCallback.
 */
public final class RequestBuilder {
    private final UInt16 cmd;
    private final JSONObject body;
    private RequestCallback callback;

    private RequestBuilder(UInt16 cmd, JSONObject body) {
        this.cmd = cmd;
        this.body = body;
    }

    public static RequestBuilder create(UInt16 cmd, JSONObject body) {
        return new RequestBuilder(cmd, body);
    }

    public RequestBuilder callback(RequestCallback callback) {
        this.callback = callback;
        return this;
    }

    public SendRequest build() {
        // The callback is read once here, so calling callback() after build() does not change a
        // request already built.
        final RequestCallback cb = callback;
        SendRequest.Builder builder = SendRequest.create(cmd, body);
        // Without a callback the SendRequest gets none, and SendExecutor then reports neither
        // answer nor failure.
        if (cb != null) {
            builder.callback(new SendCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    cb.onSuccess(response);
                }

                @Override
                public void onFail(int code, Throwable error) {
                    cb.onFail(code, error);
                }
            });
        }
        return builder.build();
    }
}

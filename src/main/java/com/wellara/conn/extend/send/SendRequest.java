/*
 * Immutable message built through Builder: create takes the command and body, callback optionally
 * sets the SendCallback, and build copies the three into a SendRequest.
 */
package com.wellara.conn.extend.send;

import com.wellara.conn.core.uint.UInt16;

import org.json.JSONObject;

/**
 * A message for the access connection: command, JSON body and an optional callback.
 */
public final class SendRequest {
    public final UInt16 cmd;
    public final JSONObject body;
    /**
     * May be null; SendExecutor then sends without reporting the answer or failure.
     */
    public final SendCallback callback;

    private SendRequest(UInt16 cmd, JSONObject body, SendCallback callback) {
        this.cmd = cmd;
        this.body = body;
        this.callback = callback;
    }

    public static Builder create(UInt16 cmd, JSONObject body) {
        return new Builder(cmd, body);
    }

    public static final class Builder {
        private final UInt16 cmd;
        private final JSONObject body;
        private SendCallback callback;

        private Builder(UInt16 cmd, JSONObject body) {
            this.cmd = cmd;
            this.body = body;
        }

        public Builder callback(SendCallback callback) {
            this.callback = callback;
            return this;
        }

        /**
         * Each call makes a new SendRequest from the builder's current values, so one builder can
         * produce several.
         */
        public SendRequest build() {
            return new SendRequest(cmd, body, callback);
        }
    }
}

package com.galleza.common.okhttpquality.internal;

/**
 * The outcome of one HTTP call as the quality monitor saw it. The code is the server's business
 * code (dm_error of a JSON body) when the body carries one, else the HTTP status; -1 when the call
 * failed before any response.
 */
public class IkOkHttpMonitor {
    private final boolean success;
    private final int code;

    public IkOkHttpMonitor(boolean success, int code) {
        this.success = success;
        this.code = code;
    }

    public boolean isSuccess() {
        return success;
    }

    public int getCode() {
        return code;
    }
}

package com.galleza.android.network;

import com.google.gson.annotations.SerializedName;

/**
 * Common part of every server result: an error code (0 means success) and its message.
 * ResultTransformer throws an ApiException with both when success() is false.
 */
public class ApiBaseResult {
    @SerializedName(value = "dm_error", alternate = {"code"})
    private int code;
    @SerializedName(value = "error_msg", alternate = {"message"})
    private String message;

    public boolean success() {
        return code == 0;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}

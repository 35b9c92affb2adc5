/*
 * Gson-mapped base for server replies holding an error code and message; isSuccess treats a code
 * of zero as success.
 */
package com.quavatro.cyvozo.autotrack.model;

import com.google.gson.annotations.SerializedName;

public class AutoTrackBaseModel {
    @SerializedName(
            value = "dm_error"
    )
    public int dm_error;
    @SerializedName(
            value = "error_msg"
    )
    public String error_msg;

    public AutoTrackBaseModel() {
    }

    public boolean isSuccess() {
        return this.dm_error == 0;
    }
}

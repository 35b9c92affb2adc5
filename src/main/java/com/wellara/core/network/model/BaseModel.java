/*
 * Holds the error code and message that Gson maps from dm_error and error_msg; isSuccess means a
 * code of 0.
 */
package com.wellara.core.network.model;

import com.google.gson.annotations.SerializedName;

public class BaseModel {
    @SerializedName("dm_error")
    public int dm_error;

    @SerializedName("error_msg")
    public String error_msg;

    public boolean isSuccess() {
        return dm_error == 0;
    }
}

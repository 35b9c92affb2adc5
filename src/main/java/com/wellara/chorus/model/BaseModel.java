/*
 * Gives every response model the error fields that Gson fills from JSON, and a success check.
 */
package com.wellara.chorus.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BaseModel implements Serializable {
    @SerializedName("dm_error")
    public int dm_error;
    @SerializedName("error_msg")
    public String error_msg;

    public boolean isSuccess() {
        // An int field absent from the JSON keeps its default of 0, so a missing dm_error still
        // counts as success.
        return dm_error == 0;
    }

}

/*
 * Holds the common error fields of a Gson-parsed server reply; a dm_error of 0, the default,
 * counts as success.
 */
package com.quavatro.cyvozo.common.plugin.model;

import com.google.gson.annotations.SerializedName;
import com.quavatro.cyvozo.base.utils.ProguardKeep;

public class BaseModel implements ProguardKeep {
    @SerializedName("dm_error")
    public int dm_error = 0;
    @SerializedName("error_msg")
    public String error_msg;


    public boolean isSuccess() {
        return this.dm_error == 0;
    }
}

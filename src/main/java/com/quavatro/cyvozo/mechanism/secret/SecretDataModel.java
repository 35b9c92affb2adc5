/*
 * Holds one JSON response whose five fields Gson binds to keys carrying the "v2_" prefix, and
 * prints all of them through toString.
 */
package com.quavatro.cyvozo.mechanism.secret;

import com.google.gson.annotations.SerializedName;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

class SecretDataModel extends BaseModel {

    @SerializedName(value = "v2_success")
    public boolean success;

    @SerializedName(value = "v2_server_time")
    public long serverTime;

    @SerializedName(value = "v2_run_code")
    public String runCode;

    @SerializedName(value = "v2_expiry")
    public int expiry;

    @SerializedName(value = "v2_start_code")
    public String startCode;

    @Override
    public String toString() {
        // The two string fields are wrapped in single quotes, so a null value prints as 'null' and
        // an empty one as ''.
        return "SecretDataModel{" +
                "success=" + success +
                ", serverTime=" + serverTime +
                ", runCode='" + runCode + '\'' +
                ", expiry=" + expiry +
                ", startCode='" + startCode + '\'' +
                '}';
    }
}

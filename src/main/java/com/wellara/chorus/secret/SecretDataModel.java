/*
 * Gson response model whose five public fields are filled from JSON keys that carry a v2_ prefix,
 * with toString printing every field.
 */
package com.wellara.chorus.secret;

import com.google.gson.annotations.SerializedName;
import com.wellara.chorus.model.BaseModel;

class SecretDataModel extends BaseModel {

    /**
     * Only keys spelled with the v2_ prefix reach these fields; a key missing from the JSON leaves
     * the Java default of false, 0 or null.
     */
    @SerializedName("v2_success")
    public boolean success;
    @SerializedName("v2_server_time")
    public long serverTime;
    @SerializedName("v2_run_code")
    public String runCode;
    @SerializedName("v2_expiry")
    public int expiry;
    @SerializedName("v2_start_code")
    public String startCode;

    @Override
    public String toString() {
        return "SecretDataModel{" +
                "success=" + success +
                ", serverTime=" + serverTime +
                ", runCode='" + runCode + '\'' +
                ", expiry=" + expiry +
                ", startCode='" + startCode + '\'' +
                '}';
    }
}

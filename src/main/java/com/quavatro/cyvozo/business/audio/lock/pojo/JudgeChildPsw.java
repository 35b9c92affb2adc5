/*
 * Gson model for a password-check reply; isCorrect is true only when equal is 1, so the default 0
 * and any other value count as a mismatch.
 */
package com.quavatro.cyvozo.business.audio.lock.pojo;

import com.google.gson.annotations.SerializedName;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

public class JudgeChildPsw extends BaseModel {

    @SerializedName("equal")
    public int equal;

    public boolean isCorrect() {
        return equal == 1;
    }

}

/*
 * Add-photo response carrying one int, which Gson reads from the state key.
 */
package com.quavatro.cyvozo.business.user.album.model.result;

import com.google.gson.annotations.SerializedName;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

/**
 * 添加图片Response
 */

public class AddPhotoResult extends BaseModel {
    @SerializedName("state")
    public int state;
}

/*
 * Replace-photo response carrying one int, which Gson reads from the state key.
 */
package com.quavatro.cyvozo.business.user.album.model.result;

import com.google.gson.annotations.SerializedName;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

/**
 * 修改图片Response
 */
public class ReplacePhotoResult extends BaseModel {
    @SerializedName("state")
    public int state;
}

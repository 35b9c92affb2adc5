/*
 * Album fetch response: Gson fills pics with AlbumItem entries, each a picture URL and a state,
 * and reads userid from the userid key.
 */
package com.quavatro.cyvozo.business.user.album.model.result;

import com.google.gson.annotations.SerializedName;
import com.quavatro.cyvozo.business.user.album.model.AlbumItem;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.util.ArrayList;

/**
 * 类描述:获取相册Response
 */
public class GetAlbumResult extends BaseModel {

    @SerializedName("pics")
    public ArrayList<AlbumItem> pics;
    @SerializedName("userid")
    public int userid;
}

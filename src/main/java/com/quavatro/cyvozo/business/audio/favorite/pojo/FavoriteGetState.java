/*
 * Gson target for the favourite-state reply; the "state" key fills the int, which stays 0 when
 * absent.
 */
package com.quavatro.cyvozo.business.audio.favorite.pojo;

import com.google.gson.annotations.SerializedName;
import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

public class FavoriteGetState extends BaseModel implements ProguardKeep {

    @SerializedName("state")
    public int state;
}

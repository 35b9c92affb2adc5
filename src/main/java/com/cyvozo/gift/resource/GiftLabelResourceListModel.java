/*
 * Gson model of the gift label list: a version string and the icons, which GiftResourceCache
 * indexes by icon_id.
 */
package com.cyvozo.gift.resource;

import com.google.gson.annotations.SerializedName;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.util.ArrayList;

public class GiftLabelResourceListModel extends BaseModel {
    private static final long serialVersionUID = 1L;
    @SerializedName("version")
    public String version;
    @SerializedName("icon_info")
    public ArrayList<GiftLabelResourceModel> icon_info;
}

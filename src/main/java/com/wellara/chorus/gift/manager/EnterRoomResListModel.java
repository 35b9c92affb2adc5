/*
 * Response model whose common_resource key maps to a list of untyped Objects for callers to
 * interpret.
 */
package com.wellara.chorus.gift.manager;

import com.google.gson.annotations.SerializedName;
import com.wellara.chorus.model.BaseModel;

import java.util.ArrayList;

public class EnterRoomResListModel extends BaseModel{

    @SerializedName("common_resource")
    public ArrayList<Object> common_resource;
}

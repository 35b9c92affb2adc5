/*
 * One page of room search results: the total count and the SearchRoomModel list in data.
 */
package com.quavatro.cyvozo.business.user.entity;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.util.ArrayList;

public class SearchRoomResultModel extends BaseModel {

    public int total;
    public ArrayList<SearchRoomModel> data;
}

/*
 * Wraps the room list. data may be null, and the repository replaces a null list with an empty
 * one.
 */
package com.quavatro.cyvozo.business.room.pk.model.entity;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.util.ArrayList;

public class SearchPkRoomResultModel extends BaseModel {
    public ArrayList<SearchPkRoomModel> data;
}

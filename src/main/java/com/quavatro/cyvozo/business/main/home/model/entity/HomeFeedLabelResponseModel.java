/*
 * Response body carrying the list of feed labels as HomeFeedLabelModel entries.
 */
package com.quavatro.cyvozo.business.main.home.model.entity;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.util.ArrayList;

public class HomeFeedLabelResponseModel extends BaseModel {

    public ArrayList<HomeFeedLabelModel> tags;
}

/*
 * Holds the recommendation cards and the search history entries that one search model instance
 * carries together.
 */
package com.quavatro.cyvozo.business.user.search.entity;

import com.quavatro.cyvozo.business.main.recommend.entity.HomeRecCard;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class SearchModel extends BaseModel {
    public ArrayList<HomeRecCard> cards;
    public List<SearchHistoryModel> searchHistoryModels;
}

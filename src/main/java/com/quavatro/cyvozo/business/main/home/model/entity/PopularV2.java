/*
 * Popular list response holding a has_more integer, recommended tags, lives and a strategy value.
 * Unlike HomeContentResultModel, it has no helper that turns has_more into a boolean.
 */
package com.quavatro.cyvozo.business.main.home.model.entity;

import com.google.gson.annotations.SerializedName;
import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;

import java.util.List;

public class PopularV2 implements ProguardKeep {

    @SerializedName("has_more")
    public int hasMore;

    @SerializedName("tags")
    public List<HomeRecommendTagModel> tags;

    @SerializedName("lives")
    public List<LiveModel> lives;

    public int strategy;

}

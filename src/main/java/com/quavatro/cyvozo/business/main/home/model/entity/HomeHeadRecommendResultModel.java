/*
 * Result of a home head recommendation load, carrying live entries, recommendation tags and a
 * has_more value kept as an int rather than a boolean.
 */
package com.quavatro.cyvozo.business.main.home.model.entity;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;

import java.util.ArrayList;

public class HomeHeadRecommendResultModel extends BaseModel {
    public ArrayList<LiveModel> lives;
    public ArrayList<HomeRecommendTagModel> tags;
    public int has_more;
}

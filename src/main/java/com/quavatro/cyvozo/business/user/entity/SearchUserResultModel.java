/*
 * User search response: the matched RecommendUserModel entries and the total count reported with
 * them.
 */
package com.quavatro.cyvozo.business.user.entity;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.util.ArrayList;

public class SearchUserResultModel extends BaseModel {

    public ArrayList<RecommendUserModel> users;
    public int total;
}

/*
 * Holder of the isOther and showMore flags plus a RecommendUserModel, all set by its single
 * constructor.
 */
package com.quavatro.cyvozo.business.user.search.entity;

import com.quavatro.cyvozo.business.user.entity.RecommendUserModel;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

public class SearchRecordTitleModel extends BaseModel {

    public SearchRecordTitleModel(boolean other, boolean more, RecommendUserModel u) {
        isOther = other;
        showMore = more;
        user = u;
    }

    /**
     * Field initializers run before the constructor body, so these defaults are always overwritten
     * by the constructor's arguments.
     */
    public boolean isOther = true;
    public boolean showMore = false;
    public RecommendUserModel user;

}

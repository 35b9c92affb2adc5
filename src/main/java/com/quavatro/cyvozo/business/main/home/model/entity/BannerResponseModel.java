/*
 * Response body carrying the list of banner items, each parsed into a BannerItemModel.
 */
package com.quavatro.cyvozo.business.main.home.model.entity;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.util.ArrayList;

public class BannerResponseModel extends BaseModel {

    /**
     * 页面列表
     */
    public ArrayList<BannerItemModel> banner_list;
}

/*
 * BaseModel subclass that wraps one UserRankModel in its public rank field.
 */
package com.quavatro.cyvozo.business.user.entity;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

public class UserRankResultModel extends BaseModel {

    private static final long serialVersionUID = 1L;

    public UserRankModel rank;
}

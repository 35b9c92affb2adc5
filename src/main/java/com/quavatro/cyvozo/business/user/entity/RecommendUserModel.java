/*
 * One recommended or searched user entry: the UserModel plus live, relation and reason strings,
 * with isSelected starting as true for each new instance.
 */
package com.quavatro.cyvozo.business.user.entity;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;

public class RecommendUserModel extends BaseModel {

    public UserModel user;
    public String live_id;
    public String live_type;
    public String relation;
    public String reason;
    public boolean isSelected = true;
    public int type;

}

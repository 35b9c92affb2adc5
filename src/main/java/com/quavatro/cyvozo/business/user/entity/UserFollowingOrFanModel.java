/*
 * One user in a following or fan list, with the live room id, the live type, a selection flag and
 * a relation string whose expected values are the five constants.
 */
package com.quavatro.cyvozo.business.user.entity;

import com.quavatro.cyvozo.common.plugin.model.UserModel;

import java.io.Serializable;

public class UserFollowingOrFanModel implements Serializable {
    public static final String FOLLOWING = "following";//关注
    public static final String BEFOLLOW = "befollow";//被关注的，粉丝
    public static final String MUTUAL = "mutual";//互粉
    public static final String SELF = "self";//我自己
    public static final String NULL = "null";//陌生人
    
    public UserModel user;
    
    public String relation;
    
    public String living_id = "";
    public String live_type;
    public boolean isSelected = false;
    

    
    /**
     * Equality and hash both use only user.id, so two entries with the same user id match in sets
     * and maps; user must not be null for either method.
     */
    @Override
    public int hashCode() {
        return this.user.id;
    }
    
    @Override
    public boolean equals(Object obj) {
        UserFollowingOrFanModel userRelationShip = (UserFollowingOrFanModel) obj;
        return this.user.id == userRelationShip.user.id;
    }
}

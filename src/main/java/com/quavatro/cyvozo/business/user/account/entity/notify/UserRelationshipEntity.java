/*
 * Page of user relationships. Start and total describe the page, and users holds one User per
 * entry. Each User bundles live info, a relation string, a stat value and profile data typed as
 * the nested Property. Gson fills liveInfo from the JSON key live_info.
 */
package com.quavatro.cyvozo.business.user.account.entity.notify;

import com.google.gson.annotations.SerializedName;
import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;

import java.util.ArrayList;

public class UserRelationshipEntity extends BaseModel implements ProguardKeep {
    public int start;
    public int total;
    public ArrayList<User> users;

    public static class User implements ProguardKeep {
        /**
         * live
         */
        @SerializedName("live_info")
        public LiveModel liveInfo;
        public String relation;
        public int stat;
        /**
         * 用户信息
         */
        public UserRelationshipEntity.Property user;
    }

    /**
     * Property adds no members to UserModel. As a separate type, it also carries the ProguardKeep
     * marker.
     */
    public static class Property extends UserModel implements ProguardKeep {

    }
}

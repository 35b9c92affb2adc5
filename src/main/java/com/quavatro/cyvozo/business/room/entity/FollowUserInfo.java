/*
 * BaseModel with a LiveModel and a type string, plus the constant "live" as one type value.
 */
package com.quavatro.cyvozo.business.room.entity;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;

public class FollowUserInfo extends BaseModel {
    public static final String FOLLOW_INFO_TYPE_LIVE = "live";

    public LiveModel live;
    public String type;
}

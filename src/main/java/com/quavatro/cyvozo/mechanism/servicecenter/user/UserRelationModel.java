/*
 * Holds the relation string that Gson reads from the "relation" key and maps the known relation
 * strings to int types. getRelation compares the string with each constant and returns the first
 * match. isFollow builds on getRelation to answer whether the relation includes following the
 * other user.
 */
package com.quavatro.cyvozo.mechanism.servicecenter.user;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

public class UserRelationModel extends BaseModel {

    /**
     * getRelation has no branch for this constant, so the literal string "null" falls through to
     * TYPE_NONE like any unknown value.
     */
    public static final String NULL = "null";
    public static final String FOLLOWING = "following";
    public static final String BEFOLLOW = "befollow";
    public static final String BE_FOLLOWED = "be_followed"; // 被UID 关注
    public static final String MUTUAL = "mutual";
    public static final String SELF = "self";

    // 只关注
    public static final int TYPE_FOLLOWING = 1;
    // 被关注
    public static final int TYPE_FOLLOWED = 2;
    // 互关注
    public static final int TYPE_MUTUAL = 3;
    // 自己
    public static final int TYPE_SELF = 4;
    // 相互间无关系
    public static final int TYPE_NONE = 0;

    @SerializedName("relation")
    public String relation;

    /**
     * Uses TextUtils.equals, so a null relation matches no constant and returns TYPE_NONE (0)
     * without throwing. For example, "mutual" returns 3 and "blocked" returns 0.
     */
    public static int getRelation(String relation) {

        if (TextUtils.equals(relation, FOLLOWING)) {
            return TYPE_FOLLOWING;
        }
        // Two spellings, "befollow" and "be_followed", both map to TYPE_FOLLOWED (2), so either
        // form from the server counts as being followed.
        if (TextUtils.equals(relation, BEFOLLOW)) {
            // FOLLOWED
            return TYPE_FOLLOWED;
        }
        if (TextUtils.equals(relation, BE_FOLLOWED)) {
            // FOLLOWED
            return TYPE_FOLLOWED;
        }
        if (TextUtils.equals(relation, MUTUAL)) {
            return TYPE_MUTUAL;
        }
        if (TextUtils.equals(relation, SELF)) {
            return TYPE_SELF;
        }
        return TYPE_NONE;
    }

    /**
     * Returns true only for TYPE_FOLLOWING or TYPE_MUTUAL. For example, "following" gives 1 and so
     * true, while "be_followed" gives 2 and so false. getRelation is evaluated up to twice, which
     * is harmless because it has no side effects.
     */
    public static boolean isFollow(String relation) {
        return (getRelation(relation) == UserRelationModel.TYPE_FOLLOWING || getRelation(relation) == UserRelationModel.TYPE_MUTUAL);
    }


}

/*
 * Response wrapper listing the users who have applied to join a chorus.
 */
package com.wellara.chorus.ktv.entity.room;

import com.wellara.chorus.model.BaseModel;
import com.wellara.chorus.user.UserModel;
import com.quavatro.cyvozo.base.utils.ProguardKeep;

import java.util.List;

/**
 * 申请合唱列表
 */

public class ChorusAskListEntity extends BaseModel implements ProguardKeep {
    /**
     * Has no default, so it stays null until assigned.
     */
    public List<UserModel> users;
}

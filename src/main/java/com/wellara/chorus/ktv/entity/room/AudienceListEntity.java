/*
 * Response wrapper holding the room's audience as a list of user models.
 */
package com.wellara.chorus.ktv.entity.room;

import com.wellara.chorus.model.BaseModel;
import com.wellara.chorus.user.UserModel;
import com.quavatro.cyvozo.base.utils.ProguardKeep;

import java.util.List;

/**
 * 观众列表
 */

public class AudienceListEntity extends BaseModel implements ProguardKeep {
    /**
     * Has no default, so it stays null until assigned.
     */
    public List<UserModel> users;
}

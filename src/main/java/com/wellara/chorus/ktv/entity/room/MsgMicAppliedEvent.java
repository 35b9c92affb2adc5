/*
 * Event for a mic application, carrying the applying user's info, the mic id and its sort
 * information.
 */
package com.wellara.chorus.ktv.entity.room;

import com.wellara.chorus.ktv.model.room.MsgSortInfo;
import com.wellara.chorus.user.UserModel;
import com.quavatro.cyvozo.base.utils.ProguardKeep;

public class MsgMicAppliedEvent implements ProguardKeep {
    public UserModel user_info;
    public String mic_id;
    public MsgSortInfo sort_info;

}

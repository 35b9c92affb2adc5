/*
 * Parsed response of the join request made by MxNetManager.enterRoom: the inviter's user info, an
 * is_enter flag and the live room.
 */
package com.quavatro.cyvozo.business.room.model.entity;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;

public class MxRoomModel extends BaseModel {
    public Data data;

    public class Data implements ProguardKeep {
        public UserModel inviter_info;
        public boolean is_enter;
        public LiveModel live;
    }
}

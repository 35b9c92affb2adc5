/*
 * Data holder for a linked user in a KTV room, with role name constants and no behaviour; unlike
 * KtvLinkInfo, its uid is a String rather than an int.
 */
package com.wellara.chorus.ktv.model.room;

import com.wellara.chorus.model.BaseModel;
import com.wellara.chorus.user.UserModel;
import com.quavatro.cyvozo.base.utils.ProguardKeep;

public class KtvLinkUser extends BaseModel implements ProguardKeep {

    public static final String ROLE_TYPE_MAIN = "main";
    public static final String ROLE_TYPE_VICE = "vice";
    public static final String ROLE_TYPE_OWNER = "owner";

    //0开麦，1闭麦，2屏蔽本次直播，3直播永久屏蔽
    public int mute;
    public String pull_addr;

    public UserModel uinf;
    public String role;
    public int slot;
    public int dis_slot;
    public String pladr;
    public String uid;

}

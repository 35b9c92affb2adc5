/*
 * Holds one room member's role string and mic mute flag, with case-insensitive role checks and a
 * helper that gives the opposite mute value.
 */
package com.wellara.chorus.ktv.model;

import com.wellara.chorus.user.UserModel;
import com.quavatro.cyvozo.base.utils.ProguardKeep;

public class AudienceUserModel implements ProguardKeep {
    public String role; //"sing"：蒙层；"audience"：观众；"owner"：主唱
    public int mute; //0 为开麦、1为关麦

    public UserModel uinf;

    public boolean isOwner() {
        return "owner".equalsIgnoreCase(role);
    }

    public boolean isSing() {
        return "sing".equalsIgnoreCase(role);
    }

    public boolean isAudience() {
        return "audience".equalsIgnoreCase(role);
    }

    /**
     * Any mute other than 0 maps to 0, so 0 gives 1 and 1 gives 0; isMute, by contrast, is true
     * only for exactly 1.
     */
    public int getChangeMute() {
        return mute == 0 ? 1 : 0;
    }

    public boolean isMute() {
        return mute == 1;
    }
}

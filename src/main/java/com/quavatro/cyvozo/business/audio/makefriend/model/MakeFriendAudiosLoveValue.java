package com.quavatro.cyvozo.business.audio.makefriend.model;

import com.quavatro.cyvozo.base.utils.ProguardKeep;

/**
 * One seat user's entry of the room's love-value list (MakeFriendAudiosScoreEvent.score_info):
 * the user's score, honour mark ("head", "last" or none) and VIP level.
 */
public class MakeFriendAudiosLoveValue implements ProguardKeep {
    public int uid;
    public int score;
    public String honor;
    public int vip_level;

    public int getUid() {
        return uid;
    }

    public int getScore() {
        return score;
    }

    public String getHonor() {
        return honor;
    }
}

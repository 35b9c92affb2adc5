/*
 * Plain data holder for a score event: an int pull, a tp string and a list of love-value entries,
 * with getScore returning that list as stored.
 */
package com.quavatro.cyvozo.business.audio.makefriend.model;

import com.quavatro.cyvozo.base.utils.ProguardKeep;

import java.util.List;

public class MakeFriendAudiosScoreEvent implements ProguardKeep {
    public int pull;
    public List<MakeFriendAudiosLoveValue> score_info;
    public String tp;

    public List<MakeFriendAudiosLoveValue> getScore() {
        return this.score_info;
    }
}

/*
 * Action-type tracking event friend_pop_show, not real-time despite the show suffix; its enter
 * string stays null unless set.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.tracker.annotation.Track;
import com.quavatro.cyvozo.tracker.model.LogType;

/**
 * 关注红点
 */
@Track(md_eid = "friend_pop_show", isRealTime = false, md_etype = LogType.Action)
public class TrackFriendPopShow implements ProguardKeep {
    public String enter;
}

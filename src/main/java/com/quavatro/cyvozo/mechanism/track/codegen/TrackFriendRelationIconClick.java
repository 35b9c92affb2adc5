/*
 * Click-type tracking event friend_relation_icon_click, not real-time, with one enter string that
 * stays null unless set.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.tracker.annotation.Track;
import com.quavatro.cyvozo.tracker.model.LogType;

/**
 * PK/排麦入口点击
 */
@Track(md_eid = "friend_relation_icon_click", isRealTime = false, md_etype = LogType.Click)
public class TrackFriendRelationIconClick implements ProguardKeep {
    public String enter;
}

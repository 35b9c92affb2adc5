/*
 * Click-type tracking event friend_hall_tab_click, not real-time, with label_id and label_name
 * strings that both default to empty.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.tracker.annotation.Track;
import com.quavatro.cyvozo.tracker.model.LogType;

/**
 * 频道tab点击
 */
@Track(md_eid = "friend_hall_tab_click", isRealTime = false, md_etype = LogType.Click)
public class TrackFriendHallTabClick implements ProguardKeep {
    public String label_id = "";
    public String label_name = "";
}

/*
 * Click event "my_friends_push_click", not real time; live_id and show_id start as empty strings,
 * so an unassigned field is empty rather than null.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.tracker.annotation.Track;
import com.quavatro.cyvozo.tracker.model.LogType;

@Track(md_eid = "my_friends_push_click", md_etype = LogType.Click, isRealTime = false)
public class TrackMyFriendsPushClick implements ProguardKeep {
    public String live_id = "";
    public String show_id = "";
}

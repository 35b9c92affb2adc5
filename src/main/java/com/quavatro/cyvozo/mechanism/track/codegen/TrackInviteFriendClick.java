/*
 * Click event with md_eid invite_friend_click, not real-time; live_id, show_id, invite_uid and
 * obj_uid each start as an empty string rather than null.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.tracker.annotation.Track;
import com.quavatro.cyvozo.tracker.model.LogType;

@Track(isRealTime = false, md_eid = "invite_friend_click", md_etype = LogType.Click)
public class TrackInviteFriendClick implements ProguardKeep {
    public String live_id = "";
    public String show_id = "";
    public String invite_uid = "";
    public String obj_uid = "";
}

/*
 * Click event with md_eid group_invite_friend_click and isRealTime false; it has no fields, so
 * only its annotation values describe the event.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.tracker.annotation.Track;
import com.quavatro.cyvozo.tracker.model.LogType;

@Track(isRealTime = false, md_eid = "group_invite_friend_click", md_etype = LogType.Click)
public class TrackGroupInviteFriendClick implements ProguardKeep {
}

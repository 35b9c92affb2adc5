/*
 * Action-type event with md_eid group_invite_success_show, not real-time; it has no fields, so the
 * annotation values are its only data.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.tracker.annotation.Track;
import com.quavatro.cyvozo.tracker.model.LogType;

@Track(isRealTime = false, md_eid = "group_invite_success_show", md_etype = LogType.Action)
public class TrackGroupInviteSuccessShow implements ProguardKeep {

}

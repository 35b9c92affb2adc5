/*
 * Visit event "find_new_automsg_show", not real time, with a single int invite_uid defaulting to
 * 0.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.tracker.annotation.Track;
import com.quavatro.cyvozo.tracker.model.LogType;

@Track(md_eid = "find_new_automsg_show", md_etype = LogType.Visit, isRealTime = false)
public class TrackMxInviteMsgRead implements ProguardKeep {
    public int invite_uid;
}

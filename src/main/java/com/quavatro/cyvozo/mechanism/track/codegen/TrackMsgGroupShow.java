/*
 * Declares a fieldless event type tagged with id "msg_group_show", type LogType.Action and
 * isRealTime false.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.tracker.annotation.Track;
import com.quavatro.cyvozo.tracker.model.LogType;

@Track(md_eid = "msg_group_show", md_etype = LogType.Action, isRealTime = false)
public class TrackMsgGroupShow implements ProguardKeep {
}

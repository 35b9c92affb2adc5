/*
 * Action-type event with md_eid group_chat_show, not real-time; group_id starts as an empty string
 * rather than null.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.tracker.annotation.Track;
import com.quavatro.cyvozo.tracker.model.LogType;

@Track(isRealTime = false, md_eid = "group_chat_show", md_etype = LogType.Action)
public class TrackGroupChatShow implements ProguardKeep {
    public String group_id = "";
}

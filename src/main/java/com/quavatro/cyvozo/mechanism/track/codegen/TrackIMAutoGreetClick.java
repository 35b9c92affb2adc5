/*
 * Click event with md_eid find_new_autochat_click, not real-time; obj_uid starts as an empty
 * string rather than null.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.tracker.annotation.Track;
import com.quavatro.cyvozo.tracker.model.LogType;

@Track(isRealTime = false, md_eid = "find_new_autochat_click", md_etype = LogType.Click)
public class TrackIMAutoGreetClick implements ProguardKeep {
    public String obj_uid = "";
}

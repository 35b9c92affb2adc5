/*
 * Square user click event, declared as a Click log with isRealTime false; obj_uid starts empty
 * rather than null.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.tracker.annotation.Track;
import com.quavatro.cyvozo.tracker.model.LogType;

@Track(md_eid = "square_user_click", md_etype = LogType.Click, isRealTime = false)
public class TrackSquareUserClick implements ProguardKeep {

    public String obj_uid = "";
}

/*
 * Data for a share click: @Track declares it a Click log with isRealTime true, and obj_id and
 * enter start empty rather than null.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.tracker.annotation.Track;
import com.quavatro.cyvozo.tracker.model.LogType;

@Track(md_eid = "share_click", md_etype = LogType.Click, isRealTime = true)
public class TrackShareClick implements ProguardKeep {

    public String obj_id = "";
    public String enter = "";
}

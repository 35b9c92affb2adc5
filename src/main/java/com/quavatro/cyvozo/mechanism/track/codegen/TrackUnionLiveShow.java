/*
 * Union live show event, declared as a Visit log with isRealTime false; union_id is null until the
 * caller sets it.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.tracker.annotation.Track;
import com.quavatro.cyvozo.tracker.model.LogType;

@Track(md_eid = "union_live_show", md_etype = LogType.Visit, isRealTime = false)
public class TrackUnionLiveShow implements ProguardKeep {

    public String union_id;
}

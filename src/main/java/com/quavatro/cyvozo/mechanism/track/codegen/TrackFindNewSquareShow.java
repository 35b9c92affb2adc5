/*
 * Visit-type tracking event find_new_square_show, not real-time, with one from string that stays
 * null unless set.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.tracker.annotation.Track;
import com.quavatro.cyvozo.tracker.model.LogType;

/**
 * 广场可见
 */
@Track(md_eid = "find_new_square_show", isRealTime = false, md_etype = LogType.Visit)
public class TrackFindNewSquareShow implements ProguardKeep {
    public String from;

}

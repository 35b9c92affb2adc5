/*
 * Declares the field-less hall_refresh event. @Track marks it as a Visit event that is not
 * real-time and carries no path info.
 */
package com.wellara.chorus.track.codegen2;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.Track;

@Track(md_etype = LogType.Visit, isRealTime = false, md_eid = "hall_refresh", isCarryPathInfo = false)
public class TrackHallRefresh implements ProguardKeep{

}

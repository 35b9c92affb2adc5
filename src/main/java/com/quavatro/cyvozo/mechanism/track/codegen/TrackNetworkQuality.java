/*
 * Quality event "network_quality", not real time, holding url and code as Strings initialised
 * empty so unset values are not null.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.tracker.annotation.Track;
import com.quavatro.cyvozo.tracker.model.LogType;

@Track(md_eid = "network_quality", md_etype = LogType.Quality, isRealTime = false)
public class TrackNetworkQuality implements ProguardKeep {
    public String url = "";
    public String code = "";
}

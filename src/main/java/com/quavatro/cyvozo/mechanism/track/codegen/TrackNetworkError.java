/*
 * Quality event "network_error", not real time, with six String fields from url through
 * server_info; each starts as an empty string, so unset ones are empty rather than null.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.tracker.annotation.Track;
import com.quavatro.cyvozo.tracker.model.LogType;

@Track(md_eid = "network_error", md_etype = LogType.Quality, isRealTime = false)
public class TrackNetworkError implements ProguardKeep {
    public String url = "";
    public String type = "";
    public String code = "";
    public String message = "";
    public String api = "";
    public String server_info = "";
}

/*
 * Declares live_stream_push as a Quality log flagged real-time. All sixteen fields are strings
 * that start empty, including readings such as timestamp, fps, bitrate and resolution, so numeric
 * values must be turned into text before they are set.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.tracker.annotation.Track;
import com.quavatro.cyvozo.tracker.model.LogType;

@Track(md_eid = "live_stream_push", md_etype = LogType.Quality, isRealTime = true)
public class TrackLiveStreamPush implements ProguardKeep {
    public String live_id = "";
    public String timestamp = "";
    public String bitrate = "";
    public String encoder = "";
    public String connect = "";
    public String stream_type = "";
    public String server_ip = "";
    public String domain = "";
    public String resolution = "";
    public String fps = "";
    public String delaytime = "";
    public String capturefps = "";
    public String expos_value = "";
    public String expos_point = "";
    public String pk_fighting = "";
    public String custom = "";
}

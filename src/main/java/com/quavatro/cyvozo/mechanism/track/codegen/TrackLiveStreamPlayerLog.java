/*
 * Declares live_stream_playerlog as a Quality log flagged real-time. Every field is a String that
 * starts empty, including numeric readings such as bitrate, width, height and the buffer values,
 * so numbers must be turned into text before they are set. The event id has no underscore between
 * player and log, unlike the class name.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.tracker.annotation.Track;
import com.quavatro.cyvozo.tracker.model.LogType;

@Track(md_eid = "live_stream_playerlog", md_etype = LogType.Quality, isRealTime = true)
public class TrackLiveStreamPlayerLog implements ProguardKeep {
    public String live_id = "";
    public String live_uid = "";
    public String live_type = "";
    public String bitrate = "";
    public String buf_d = "";
    public String buf_t = "";
    public String connect = "";
    public String domain = "";
    public String height = "";
    public String width = "";
    public String cip = "";
    public String optimize = "";
    public String server = "";
    public String start_time = "";
    public String end_time = "";
    public String status = "";
    public String pz_buff = "";
    public String pz_diff = "";
    public String stream_type = "";
    public String enter = "";
    public String action = "";
    public String player_buff = "";
    public String custom = "";
}

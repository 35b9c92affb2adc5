/*
 * Declares the field-less hall_uc event, tagged with @Track as a non-real-time Click event.
 */
package com.wellara.chorus.track.codegen2;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.Track;

/**
 * Carries ten string fields about opening one live stream, for the real-time Quality event
 * live_stream_open. The caller sets the fields after construction.
 */
@Track(md_etype = LogType.Quality, isRealTime = true, md_eid = "live_stream_open", isCarryPathInfo = false)
public class TrackLiveStreamOpen implements ProguardKeep{
    public String live_id;
    public String live_uid;
    public String live_type;
    public String status;
    public String duration_ms;
    public String domain;
    public String server;
    public String enter;
    public String detail_time;
    public String click_to_start_duration_ms;

    /**
     * Every field starts empty, including duration_ms and click_to_start_duration_ms. Because they
     * are Strings, a measured duration must be turned into text before it is set.
     */
    public TrackLiveStreamOpen() {
        live_id = "";
        live_uid = "";
        live_type = "";
        status = "";
        duration_ms = "";
        domain = "";
        server = "";
        enter = "";
        detail_time = "";
        click_to_start_duration_ms = "";
    }
}

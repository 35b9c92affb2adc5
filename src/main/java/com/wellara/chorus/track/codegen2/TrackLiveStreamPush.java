/*
 * Carries nineteen string fields, from live_id to custom, for the real-time Quality event
 * live_stream_push. The object has no methods, so the sender builds it and sets the fields it has
 * values for.
 */
package com.wellara.chorus.track.codegen2;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.Track;

@Track(md_etype = LogType.Quality, isRealTime = true, md_eid = "live_stream_push", isCarryPathInfo = false)
public class TrackLiveStreamPush implements ProguardKeep{
    public String live_id;
    public String timestamp;
    public String bitrate;
    public String encoder;
    public String connect;
    public String stream_type;
    public String server_ip;
    public String domain;
    public String resolution;
    public String fps;
    public String delaytime;
    public String capturefps;
    public String expos_value;
    public String expos_point;
    public String pk_fighting;
    public String pk_status;
    public String beauty_mode;
    public String auto_exposure;
    public String custom;

    /**
     * All nineteen fields start empty. Values such as fps, bitrate, resolution and timestamp are
     * Strings too, so they must be set as text, and any field not set stays an empty string.
     */
    public TrackLiveStreamPush() {
        live_id = "";
        timestamp = "";
        bitrate = "";
        encoder = "";
        connect = "";
        stream_type = "";
        server_ip = "";
        domain = "";
        resolution = "";
        fps = "";
        delaytime = "";
        capturefps = "";
        expos_value = "";
        expos_point = "";
        pk_fighting = "";
        pk_status = "";
        beauty_mode = "";
        auto_exposure = "";
        custom = "";
    }
}

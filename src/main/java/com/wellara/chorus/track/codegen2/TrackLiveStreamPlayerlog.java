/*
 * Carries twenty-five string fields, from live_id to custom, for the real-time Quality event
 * live_stream_playerlog. The class has no methods, so the sender builds the object and sets each
 * field it knows before handing it on.
 */
package com.wellara.chorus.track.codegen2;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.Track;

@Track(md_etype = LogType.Quality, isRealTime = true, md_eid = "live_stream_playerlog", isCarryPathInfo = false)
public class TrackLiveStreamPlayerlog implements ProguardKeep{
    public String live_id;
    public String live_uid;
    public String live_type;
    public String bitrate;
    public String buf_d;
    public String buf_t;
    public String connect;
    public String domain;
    public String height;
    public String width;
    public String cip;
    public String optimize;
    public String server;
    public String start_time;
    public String end_time;
    public String status;
    public String pz_buff;
    public String pz_diff;
    public String stream_type;
    public String enter;
    public String action;
    public String player_buff;
    public String pk_fighting;
    public String pk_status;
    public String custom;

    /**
     * All twenty-five fields start as empty strings. Even bitrate, height, width, start_time and
     * end_time are Strings, so any number or time must be turned into text first. A field left
     * unset stays empty, not null.
     */
    public TrackLiveStreamPlayerlog() {
        live_id = "";
        live_uid = "";
        live_type = "";
        bitrate = "";
        buf_d = "";
        buf_t = "";
        connect = "";
        domain = "";
        height = "";
        width = "";
        cip = "";
        optimize = "";
        server = "";
        start_time = "";
        end_time = "";
        status = "";
        pz_buff = "";
        pz_diff = "";
        stream_type = "";
        enter = "";
        action = "";
        player_buff = "";
        pk_fighting = "";
        pk_status = "";
        custom = "";
    }
}

/*
 * Declares live_music_play as an Action log, not real-time. All five fields, duration_s included,
 * are strings that start empty rather than null.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.tracker.annotation.Track;
import com.quavatro.cyvozo.tracker.model.LogType;

@Track(md_eid = "live_music_play", md_etype = LogType.Action, isRealTime = false)
public class TrackLiveMusicPlay implements ProguardKeep {
    public String live_id = "";
    public String live_type = "";
    public String song_name = "";
    public String source = "";
    public String duration_s = "";
}

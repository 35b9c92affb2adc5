/*
 * Action-type event with md_eid home_rec_show, not real-time, carrying a list of Info entries;
 * infos starts null, so a list must be assigned before entries can be added.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.tracker.annotation.Track;
import com.quavatro.cyvozo.tracker.model.LogType;

import java.util.List;

@Track(isRealTime = false, md_eid = "home_rec_show", md_etype = LogType.Action)
public class TrackHomeRecommendShow implements ProguardKeep {

    public List<Info> infos;

    /**
     * One entry in infos: live_id and live_uid start null, while every other field starts as an
     * empty string.
     */
    public static class Info implements ProguardKeep {
        public String pos = "";
        public String live_id;
        public String live_uid;
        public String start = "";
        public String end = "";
        public String stime = "";
        public String etime = "";
        public String room_title = "";
        public String tagid = "";
        public String tag_name = "";
        public String token = "";
    }
}

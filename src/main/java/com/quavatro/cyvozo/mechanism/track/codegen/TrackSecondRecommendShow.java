/*
 * Action event "second_rec_show", not real time, whose infos list holds LiveInfo entries; the list
 * starts null, as do all LiveInfo Strings, and pos is an int starting at 0.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.tracker.annotation.Track;
import com.quavatro.cyvozo.tracker.model.LogType;

import java.util.List;

@Track(md_eid = "second_rec_show", md_etype = LogType.Action, isRealTime = false)
public class TrackSecondRecommendShow implements ProguardKeep {
    public List<LiveInfo> infos;

    public static class LiveInfo implements ProguardKeep {
        public String tagid;
        public String tag_name;
        public String live_uid;
        public String live_id;
        public int pos;
        public String room_title;
        public String token;
    }
}

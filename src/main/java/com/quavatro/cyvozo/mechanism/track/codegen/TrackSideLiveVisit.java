/*
 * Data for a side live-room visit, declared as a Visit log with isRealTime false.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.tracker.annotation.Track;
import com.quavatro.cyvozo.tracker.model.LogType;

import java.util.List;

@Track(md_eid = "side_live_visit", md_etype = LogType.Visit, isRealTime = false)
public class TrackSideLiveVisit implements ProguardKeep {

    /**
     * This list is null until assigned; each Info carries its own live_uid, live_id and show_id,
     * all null by default.
     */
    public List<Info> infos;

    public static class Info implements ProguardKeep {
        public String live_uid;
        public String live_id;
        public String show_id;
    }
}

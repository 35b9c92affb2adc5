/*
 * VIP user exposure in live rooms, declared as an Action log with isRealTime false.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.tracker.annotation.Track;
import com.quavatro.cyvozo.tracker.model.LogType;

import java.util.List;

@Track(md_eid = "live_vip_user_show", md_etype = LogType.Action, isRealTime = false)
public class TrackVipRoomExposure implements ProguardKeep {

    /**
     * This list is null until assigned.
     */
    public List<LiveData> infos;

    /**
     * Each entry holds five string fields, all null by default, so vip_level and live_type are
     * passed as text.
     */
    public static class LiveData implements ProguardKeep {
        public String live_uid;
        public String live_id;
        public String live_type;
        public String obj_uid;
        public String vip_level;
    }
}

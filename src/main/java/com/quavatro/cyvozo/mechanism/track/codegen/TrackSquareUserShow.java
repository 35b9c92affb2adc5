/*
 * Square user show event, declared as an Action log rather than a Visit, with isRealTime false.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.tracker.annotation.Track;
import com.quavatro.cyvozo.tracker.model.LogType;

import java.util.List;

@Track(md_eid = "square_user_show", md_etype = LogType.Action, isRealTime = false)
public class TrackSquareUserShow implements ProguardKeep {

    /**
     * This list is null until assigned.
     */
    public List<Info> infos;

    /**
     * Each entry carries one obj_uid, which starts empty.
     */
    public static class Info implements ProguardKeep {
        public String obj_uid = "";
    }
}

/*
 * Carries the status and list strings for the basic_abcd event. @Track tags it as a Basic event
 * with isRealTime and isCarryPathInfo both false.
 */
package com.wellara.chorus.track.codegen2;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.Track;

@Track(md_etype = LogType.Basic, isRealTime = false, md_eid = "basic_abcd", isCarryPathInfo = false)
public class TrackBasicAbcd implements ProguardKeep{
    public String status;

    public String list;

    public TrackBasicAbcd() {
        status = "";
        list = "";
    }
}

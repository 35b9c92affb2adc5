/*
 * Click event "pk_pack_up_tab_click", not real time, carrying live_id, show_id and tab_name
 * Strings, each starting as an empty string.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.tracker.annotation.Track;
import com.quavatro.cyvozo.tracker.model.LogType;

@Track(md_eid = "pk_pack_up_tab_click", md_etype = LogType.Click, isRealTime = false)
public class TrackPkPackUpTabClick implements ProguardKeep {
    public String live_id = "";
    public String show_id = "";
    public String tab_name = "";
}

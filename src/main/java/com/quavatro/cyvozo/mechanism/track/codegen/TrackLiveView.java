/*
 * Action-type event with md_eid live_view, which, unlike most events here, is marked isRealTime
 * true. All twenty-two fields are strings initialized to empty, so any field the caller leaves
 * unset is empty rather than null, and that includes timestamp, which holds text rather than a
 * number.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.tracker.annotation.Track;
import com.quavatro.cyvozo.tracker.model.LogType;

@Track(isRealTime = true, md_eid = "live_view", md_etype = LogType.Action)
public class TrackLiveView implements ProguardKeep {

    public String live_id = "";
    public String show_id = "";
    public String live_uid = "";
    public String enter = "";
    public String live_type = "";
    public String timestamp = "";
    public String action = "";
    public String token = "";
    public String distance = "";
    public String fliter = "";
    public String rec_text = "";
    public String card_token = "";
    public String pos = "";
    public String owner_id = "";
    public String start = "";
    public String end = "";
    public String stime = "";
    public String etime = "";
    public String room_title = "";
    public String tagid = "";
    public String tag_name = "";
    public String mode = "";
    
}

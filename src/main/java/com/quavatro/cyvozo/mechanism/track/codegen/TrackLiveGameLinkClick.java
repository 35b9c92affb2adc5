/*
 * Click event with md_eid live_game_link_click, not real-time; live_id and mode both start as
 * empty strings rather than null.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.tracker.annotation.Track;
import com.quavatro.cyvozo.tracker.model.LogType;

@Track(isRealTime = false, md_eid = "live_game_link_click", md_etype = LogType.Click)
public class TrackLiveGameLinkClick implements ProguardKeep {
    public String live_id = "";
    public String mode = "";
}

/*
 * Visit event with md_eid live_game_link_view, not real-time; invite_uid starts as an empty string
 * rather than null.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.tracker.annotation.Track;
import com.quavatro.cyvozo.tracker.model.LogType;

@Track(isRealTime = false, md_eid = "live_game_link_view", md_etype = LogType.Visit)
public class TrackLiveGameLinkView implements ProguardKeep {
    public String invite_uid = "";
}

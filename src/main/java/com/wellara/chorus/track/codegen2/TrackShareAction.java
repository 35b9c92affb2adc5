/*
 * Carries live_id, live_uid, platform and method for the real-time Action event share_action.
 * Unlike share_result, isCarryPathInfo is false here, and all four fields start as empty strings.
 */
package com.wellara.chorus.track.codegen2;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.Track;

@Track(md_etype = LogType.Action, isRealTime = true, md_eid = "share_action", isCarryPathInfo = false)
public class TrackShareAction implements ProguardKeep{
    public String live_id;
    public String live_uid;
    public String platform;
    public String method;

    public TrackShareAction() {
        live_id = "";
        live_uid = "";
        platform = "";
        method = "";
    }
}

/*
 * Click event with md_eid gift_wall_banner_click, not real-time; its four strings start empty, but
 * infos has no initializer and is null until a list is assigned.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.tracker.annotation.Track;
import com.quavatro.cyvozo.tracker.model.LogType;

import java.util.List;

@Track(isRealTime = false, md_eid = "gift_wall_banner_click", md_etype = LogType.Click)
public class TrackGiftWallBannerClick implements ProguardKeep {
    public String live_id = "";
    public String show_id = "";
    public String gift_id = "";
    public String url_site = "";
    public List<Info> infos;

    /**
     * One entry of infos: type defaults to 0 and gift_wall_uid to null until set.
     */
    public static class Info implements ProguardKeep {
        public int type;
        public String gift_wall_uid;
    }
}

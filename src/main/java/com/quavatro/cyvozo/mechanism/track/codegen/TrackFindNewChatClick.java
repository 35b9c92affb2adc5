/*
 * Click-type tracking event find_new_chat_click, not real-time; its five string fields have no
 * initializer, so any field left unset stays null, unlike the empty defaults elsewhere.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.tracker.annotation.Track;
import com.quavatro.cyvozo.tracker.model.LogType;

/**
 * 聊天室点击数据
 */
@Track(md_eid = "find_new_chat_click", isRealTime = false, md_etype = LogType.Click)
public class TrackFindNewChatClick implements ProguardKeep {

    public String obj_uid;
    public String from;
    public String tab_type;
    // 直播id
    public String live_id;
    public String show_id;
}

/*
 * Posts a changed LiveModel as an event; the field can be replaced after posting.
 */
package com.quavatro.cyvozo.business.audio.event;

import com.quavatro.cyvozo.common.plugin.model.LiveModel;

/**
 * 直播间信息的Event
 */
public class LiveInfoEvent {

    /**
     * 改变的直播间信息
     */
    public LiveModel liveInfo;

    public LiveInfoEvent(LiveModel liveInfo) {
        this.liveInfo = liveInfo;
    }

}

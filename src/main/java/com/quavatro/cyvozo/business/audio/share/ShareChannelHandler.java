/*
 * Base for per-channel share event handlers: it keeps the audio room fragment that subclasses read
 * room data from, and reportShare does nothing unless a subclass overrides it.
 */
package com.quavatro.cyvozo.business.audio.share;

import com.quavatro.cyvozo.business.audio.base.AudioLiveRoomBaseFragment;
import com.quavatro.cyvozo.mechanism.event.EventListener;

public abstract class ShareChannelHandler implements EventListener {
    protected AudioLiveRoomBaseFragment fragment;
    public String channel = "";

    public ShareChannelHandler(AudioLiveRoomBaseFragment fragment) {
        this.fragment = fragment;
    }

    protected void reportShare(String channel, String trackId, String status) {}
}

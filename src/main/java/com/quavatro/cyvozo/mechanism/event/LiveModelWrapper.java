package com.quavatro.cyvozo.mechanism.event;

import com.quavatro.cyvozo.common.plugin.model.LiveModel;

/**
 * Posted when the room screen switches to another room: its channel and room.
 */
public class LiveModelWrapper {
    public int channelId;
    public LiveModel model;

    public LiveModelWrapper(int channelId, LiveModel model) {
        this.channelId = channelId;
        this.model = model;
    }
}

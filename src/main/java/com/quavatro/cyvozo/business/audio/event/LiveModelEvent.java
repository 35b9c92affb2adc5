/*
 * Posts a LiveModel as an event; the reference cannot be reassigned.
 */
package com.quavatro.cyvozo.business.audio.event;

import com.quavatro.cyvozo.common.plugin.model.LiveModel;

public class LiveModelEvent {

    public final LiveModel liveModel;

    public LiveModelEvent(LiveModel liveModel) {
        this.liveModel = liveModel;
    }
}

/*
 * Carries a LiveModel set in the constructor; outside code can read it but not reassign it.
 */
package com.quavatro.cyvozo.business.room.event

import com.quavatro.cyvozo.common.plugin.model.LiveModel

class LiveModelEvent {

    var liveModel: LiveModel
        private set

    constructor(liveModel: LiveModel) {
        this.liveModel = liveModel
    }
}

/*
 * Holds two process-wide flags, chat-forbidden and kick-forbidden, in a lazily created singleton
 * that implements ForbidControl.
 */
package com.quavatro.cyvozo.business.room.model;

import com.quavatro.cyvozo.business.room.model.manager.ForbidControl;

public class RoomStateFlags implements ForbidControl {
    /**
     * enabled backs the chat flag and pending backs the kick flag. Both start false and are plain
     * fields with no synchronization.
     */
    private boolean enabled = false;
    private boolean pending = false;

    public static RoomStateFlags getInstance() {
        return InstanceHolder.instance;
    }

    private static final class InstanceHolder {
        private static final RoomStateFlags instance = new RoomStateFlags();
    }

    @Override
    public boolean isKickForbidden() {
        return pending;
    }

    @Override
    public void setChatForbidden(boolean forbidden) {
        enabled = forbidden;
    }

    @Override
    public void setKickForbidden(boolean forbidden) {
        pending = forbidden;
    }

    @Override
    public boolean isChatForbidden() {
        return enabled;
    }
}

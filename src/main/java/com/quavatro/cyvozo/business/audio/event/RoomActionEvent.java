/*
 * Reports a room action result; a result code of 0 is success.
 */
package com.quavatro.cyvozo.business.audio.event;

public class RoomActionEvent {

    public final int resultCode;
    public final String target;
    public final String action;

    public RoomActionEvent(int resultCode, String target, String action) {
        this.resultCode = resultCode;
        this.target = target;
        this.action = action;
    }

    /**
     * Comparing from the literal means a null action gives false instead of throwing.
     */
    public boolean isLock() {
        return "lock".equals(action);
    }

    public boolean isClear() {
        return "clear".equals(action);
    }

    public boolean isSuccess() {
        return resultCode == 0;
    }
}

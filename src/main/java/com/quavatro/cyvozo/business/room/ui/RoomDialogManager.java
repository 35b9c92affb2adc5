package com.quavatro.cyvozo.business.room.ui;

/**
 * Room-wide flags for dialogs opened over the room screen: the chat panels (private chat, contacts,
 * group chat) raise "enabled" while they are up, the user card raises "dialog showing". Callers set
 * them only while in a room and lower them on dismiss/cancel.
 */
public class RoomDialogManager {

    private static final RoomDialogManager INSTANCE = new RoomDialogManager();

    private volatile boolean enabled;
    private volatile boolean dialogShowing;

    private RoomDialogManager() {
    }

    public static RoomDialogManager ins() {
        return INSTANCE;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setDialogShowing(boolean dialogShowing) {
        this.dialogShowing = dialogShowing;
    }
}

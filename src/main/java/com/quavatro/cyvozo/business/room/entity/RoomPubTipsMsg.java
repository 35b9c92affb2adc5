package com.quavatro.cyvozo.business.room.entity;

/**
 * Look of a public tip message in the room chat: background colour, icon and whether the
 * sender's nick is shown.
 */
public class RoomPubTipsMsg {
    private String bgColor;
    private String icon;
    private boolean displayNick;

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setDisplayNick(boolean displayNick) {
        this.displayNick = displayNick;
    }
}

package com.wellara.chorus.ktv.ui.room;

/**
 * Layout of the room's public chat: the share of the screen width the message list takes.
 */
final class RoomChatterConfig {
    static final float DEFAULT_WIDTH_RATIO = 0.75f;
    private static volatile float widthRatio = DEFAULT_WIDTH_RATIO;

    private RoomChatterConfig() {
    }

    static float getWidthRatio() {
        return widthRatio;
    }

    static void setWidthRatio(float ratio) {
        widthRatio = ratio;
    }
}

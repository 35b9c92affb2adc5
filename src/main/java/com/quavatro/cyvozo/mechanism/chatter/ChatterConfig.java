package com.quavatro.cyvozo.mechanism.chatter;

/**
 * Layout of the room's public chat.
 */
public class ChatterConfig {

    /**
     * The widest a chat line may be, as a share of the shorter screen side.
     */
    public static float getPublicChatWidthRatio() {
        return 0.75f;
    }
}

/*
 * Maps gift wall source strings to tracking names and numeric codes through two parallel equality
 * chains.
 */
package com.cyvozo.gift.giftwall.util;

public class GiftWallTrackUtil {
    /**
     * Unknown or null sources yield "none"; calling equals on the literal means source is never
     * dereferenced.
     */
    public static String toTrackName(String source) {
        if ("gift_wall_room".equals(source)) {
            return "live";
        } else if ("gift_wall_chat".equals(source)) {
            return "mess";
        } else if ("gift_wall_score".equals(source)) {
            return "score";
        } else if ("gift_wall_vip".equals(source)) {
            return "vip";
        }
        return "none";
    }

    /**
     * gift_wall_room and unrecognized sources both give 0, so the code alone cannot tell them
     * apart.
     */
    public static int toTrackCode(String source) {
        if ("gift_wall_room".equals(source)) {
            return 0;
        } else if ("gift_wall_chat".equals(source)) {
            return 20;
        } else if ("gift_wall_score".equals(source)) {
            return 201;
        } else if ("gift_wall_vip".equals(source)) {
            return 3;
        }
        return 0;
    }
}

package com.quavatro.cyvozo.wall;

/**
 * Marker interface.
 */
public interface EmojiWallCollapsible {
}

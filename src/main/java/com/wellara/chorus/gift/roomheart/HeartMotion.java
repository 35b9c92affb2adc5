package com.wellara.chorus.gift.roomheart;

/**
 * Where a flying heart is drawn and how opaque (0..255).
 */
public class HeartMotion {
    public float x;
    public float y;
    public int alpha = 255;
}

package com.quavatro.cyvozo.business.main.topbar.support;

/**
 * Horizontal bounds of one tab title in its navigator, in pixels: the whole title (left, right) and
 * its text (contentLeft, contentRight).
 */
public class PositionData {
    public int left;
    public int right;
    public int contentLeft;
    public int contentRight;

    public int width() {
        return right - left;
    }
}

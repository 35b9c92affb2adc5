/*
 * Mutable session holder. Defaults are micIndex 0, locked false, position -1 and startTime 0; the
 * strings stay null until set.
 */
package com.quavatro.cyvozo.business.audio.club.event;

public class ClubSessionInfo {
    public String cover;
    public long startTime;
    public String subtitle;
    public String title;
    public int micIndex = 0;
    public boolean locked = false;
    public int position = -1;
}

/*
 * Public-field payload carrying a link type, a slot, a version and a target id.
 */
package com.quavatro.cyvozo.business.audio.club.model;

import com.quavatro.cyvozo.base.utils.ProguardKeep;

public class ClubLinkMKAgreeModel implements ProguardKeep {
    public static final int CLUB_LIVE_TYPE = 5;

    public int link_type;

    public int slt;

    public long version;
    public long to;
}

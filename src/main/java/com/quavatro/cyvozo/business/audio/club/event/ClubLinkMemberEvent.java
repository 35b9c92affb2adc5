/*
 * Immutable event that carries one AudioLinkInfo together with an int version, both fixed by the
 * constructor.
 */
package com.quavatro.cyvozo.business.audio.club.event;

import com.quavatro.cyvozo.business.audio.club.msg.AudioLinkInfo;

public class ClubLinkMemberEvent {
    public final AudioLinkInfo linkInfo;
    public final int version;

    public ClubLinkMemberEvent(AudioLinkInfo linkInfo, int version) {
        this.linkInfo = linkInfo;
        this.version = version;
    }
}

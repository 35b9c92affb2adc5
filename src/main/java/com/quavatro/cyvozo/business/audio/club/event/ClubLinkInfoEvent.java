/*
 * Immutable event that pairs one AudioLinkInfo with an int index; note that the constructor takes
 * linkInfo first and index second.
 */
package com.quavatro.cyvozo.business.audio.club.event;

import com.quavatro.cyvozo.business.audio.club.msg.AudioLinkInfo;

public class ClubLinkInfoEvent {
    public final int index;
    public final AudioLinkInfo linkInfo;

    public ClubLinkInfoEvent(AudioLinkInfo linkInfo, int index) {
        this.linkInfo = linkInfo;
        this.index = index;
    }
}

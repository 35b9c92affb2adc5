/*
 * Immutable event that bundles AudioLinkInfo entries for linked users with LinkSeatModel entries
 * for seats. The constructor keeps the given list references without copying them, so later
 * changes to those lists show through.
 */
package com.quavatro.cyvozo.business.audio.club.event;

import com.quavatro.cyvozo.business.audio.club.entity.LinkSeatModel;
import com.quavatro.cyvozo.business.audio.club.msg.AudioLinkInfo;

import java.util.List;

public class ClubLinkListEvent {
    public final List<AudioLinkInfo> linkedUsers;
    public final List<LinkSeatModel> seats;

    public ClubLinkListEvent(List<AudioLinkInfo> linkedUsers, List<LinkSeatModel> seats) {
        this.linkedUsers = linkedUsers;
        this.seats = seats;
    }
}

/*
 * Immutable event that wraps a list of LiveLinkModel entries; it keeps the list reference as
 * given.
 */
package com.quavatro.cyvozo.business.audio.club.event;

import com.quavatro.cyvozo.business.audio.club.entity.LiveLinkModel;

import java.util.List;

public class ClubLiveLinksEvent {
    public final List<LiveLinkModel> links;

    public ClubLiveLinksEvent(List<LiveLinkModel> links) {
        this.links = links;
    }
}

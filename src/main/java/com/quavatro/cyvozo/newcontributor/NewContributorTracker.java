package com.quavatro.cyvozo.newcontributor;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.tracker.Trackers;
import com.quavatro.cyvozo.tracker.annotation.Track;
import com.quavatro.cyvozo.tracker.model.LogType;

/**
 * Tracking of the gift contributor list entries; each call sends one event at once.
 */
public class NewContributorTracker {

    /**
     * A tap on an entry that opens the contributor list; from names the entry (e.g. "live").
     */
    public static void trackEntry(String from) {
        TrackGiftContributionEntry trackData = new TrackGiftContributionEntry();
        trackData.from = from == null ? "" : from;
        Trackers.getInstance().sendTrackData(trackData);
    }

    @Track(isRealTime = false, md_eid = "cj_contribution_entry_click", md_etype = LogType.Click)
    public static class TrackGiftContributionEntry implements ProguardKeep {
        public String from = "";
    }
}

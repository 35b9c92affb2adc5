/*
 * Sends analytics events for search results. Each method fills a tracking record with the target
 * uid as a decimal string and a fixed entry label, then passes it to the Trackers singleton. The
 * two methods differ only in record type and label.
 */
package com.quavatro.cyvozo.business.user.search.tracking;

import com.quavatro.cyvozo.mechanism.track.codegen.TrackMessEnter;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackUserProfile;
import com.quavatro.cyvozo.tracker.Trackers;

public class SearchTrackers {

    public static void trackSearchResult(int uid) {
        TrackUserProfile t = new TrackUserProfile();
        t.obj_uid = String.valueOf(uid);
        t.enter = "srh_result";
        Trackers.getInstance().sendTrackData(t);
    }

    public static void trackOtherUserResult(int uid) {
        TrackMessEnter t = new TrackMessEnter();
        t.obj_uid = String.valueOf(uid);
        t.enter = "result_otheruc";
        Trackers.getInstance().sendTrackData(t);
    }
}

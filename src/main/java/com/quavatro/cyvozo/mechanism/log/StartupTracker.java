/*
 * Sends install and startup tracking events through Trackers and reports the same moments to the
 * Umeng event reporter. Startup events carry the start type and the login stat source as group,
 * optionally with a channel.
 */
package com.quavatro.cyvozo.mechanism.log;

import com.quavatro.cyvozo.business.login.ui.dialog.LoginDialogActivity;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackBasicInstall;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackBasicStartup;
import com.quavatro.cyvozo.analytics2.UmengEventReporter;
import com.quavatro.cyvozo.tracker.Trackers;

public class StartupTracker {
    public static void trackInstall() {
        // Umeng is reported before the track event here, while both startup methods send the track
        // event first.
        UmengEventReporter.reportInstall();
        TrackBasicInstall trackBasicInstall = new TrackBasicInstall();
        Trackers.getInstance().sendTrackData(trackBasicInstall);
    }

    public static void trackStartup(int startType) {
        TrackBasicStartup trackBasicStartup = new TrackBasicStartup();
        trackBasicStartup.start_type = String.valueOf(startType);
        trackBasicStartup.group = String.valueOf(LoginDialogActivity.getStatSource());
        Trackers.getInstance().sendTrackData(trackBasicStartup);
        UmengEventReporter.reportStartup();
    }

    public static void trackStartupWithChannel(int startType, String channel) {
        TrackBasicStartup trackBasicStartup = new TrackBasicStartup();
        trackBasicStartup.start_type = String.valueOf(startType);
        // String.valueOf on a null channel yields the text "null", so this field is never null.
        trackBasicStartup.channel = String.valueOf(channel);
        trackBasicStartup.group = String.valueOf(LoginDialogActivity.getStatSource());
        Trackers.getInstance().sendTrackData(trackBasicStartup);
        UmengEventReporter.reportStartup();
    }
}

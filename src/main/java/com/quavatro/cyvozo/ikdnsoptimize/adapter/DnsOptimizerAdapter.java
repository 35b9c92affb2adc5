/*
 * Wraps DnsOptimizer.createClient and installs a ping listener on the DnsOptimizeManager
 * singleton. The listener collects the host, IP and round-trip time of each ping in a round, then
 * sends them as one "ping_result" tracking event when the round finishes.
 */
package com.quavatro.cyvozo.ikdnsoptimize.adapter;

import android.app.Application;

import com.quavatro.cyvozo.ikdnsoptimize.DnsOptimizer;
import com.quavatro.cyvozo.ikdnsoptimize.adapter.track.TrackPingResult;
import com.quavatro.cyvozo.ikdnsoptimize.core.DnsOptimizeManager;
import com.quavatro.cyvozo.ikdnsoptimize.core.DnsUrlProvider;
import com.quavatro.cyvozo.ikdnsoptimize.core.PingListener;
import com.quavatro.cyvozo.tracker.Trackers;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.OkHttpClient;

public class DnsOptimizerAdapter {

    public static OkHttpClient createClient(Application app, OkHttpClient.Builder builder, DnsUrlProvider urlProvider) {
        OkHttpClient client = DnsOptimizer.createClient(app, builder, urlProvider);
        // The manager keeps only one listener, so calling this again replaces the earlier
        // listener, and only the newest one reports.
        DnsOptimizeManager.getInstance().setOnPingListener(new PingListener() {

            // A copy-on-write list, so the addAll in onPingFinished iterates a snapshot and cannot
            // throw ConcurrentModificationException if a result is added at the same time.
            private List<TrackPingResult.Info> pingResults = new CopyOnWriteArrayList<>();

            @Override
            public void onPingResult(String host, String ip, int rtt) {
                // rtt is -1 when the ping failed or the address was rejected; it is sent in its
                // string form.
                pingResults.add(new TrackPingResult.Info(host, ip, String.valueOf(rtt)));
            }

            @Override
            public void onPingFinished() {
                TrackPingResult trackInfo = new TrackPingResult();
                trackInfo.infos.addAll(pingResults);
                Trackers.getInstance().sendTrackData(trackInfo, "ping_result", "quality", false);
                pingResults.clear();
            }
        });
        return client;
    }

}

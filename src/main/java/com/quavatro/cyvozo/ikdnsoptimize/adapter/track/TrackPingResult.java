package com.quavatro.cyvozo.ikdnsoptimize.adapter.track;

import com.quavatro.cyvozo.base.utils.ProguardKeep;

import java.util.ArrayList;
import java.util.List;

/**
 * Tracking event "ping_result": the round-trip times measured in one ping round.
 */
public class TrackPingResult implements ProguardKeep {
    public final List<Info> infos = new ArrayList<>();

    /** One ping: host name, IP and round-trip time (ms). */
    public static class Info implements ProguardKeep {
        public String host;
        public String ip;
        public String rtt;

        public Info(String host, String ip, String rtt) {
            this.host = host;
            this.ip = ip;
            this.rtt = rtt;
        }
    }
}

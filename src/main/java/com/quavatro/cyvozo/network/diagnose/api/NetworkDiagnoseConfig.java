package com.quavatro.cyvozo.network.diagnose.api;

import com.quavatro.cyvozo.base.utils.ProguardKeep;

import java.util.List;

/**
 * What a network check runs (JSON from the server): hosts to ping (how often, how many ms apart), whether to
 * watch the CPU clock, files to download and hosts to trace.
 */
public class NetworkDiagnoseConfig implements ProguardKeep {
    public List<String> ping_list;
    public int ping_times;
    public int ping_interval;
    /** 1 watches the CPU clock during the check. */
    public int cpu_freq;
    public List<HttpList> http_download_list;
    public List<String> trace_route_list;

    /** A download: URL, time limit (ms) and how many connections and reads to make. */
    public static class HttpList implements ProguardKeep {
        public String url;
        public int max_speed;
        public int max_data_size;
        public int max_duration;
    }
}

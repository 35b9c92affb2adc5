// Stand-in for Zego's ZegoExternalVideoFilter (com.zego.zegoavkit2.videofilter, not served by any
// registry): keeps the filter factory per channel. The stand-in engine has no video pipeline, so
// no filter is ever created or fed.
package com.zego.zegoavkit2.videofilter;

import java.util.concurrent.ConcurrentHashMap;

public final class ZegoExternalVideoFilter {

    private static final ConcurrentHashMap<Integer, ZegoVideoFilterFactory> FACTORIES = new ConcurrentHashMap<>();

    private ZegoExternalVideoFilter() {
    }

    public static void setVideoFilterFactory(ZegoVideoFilterFactory factory, int channelIndex) {
        if (factory == null) {
            FACTORIES.remove(channelIndex);
        } else {
            FACTORIES.put(channelIndex, factory);
        }
    }
}

// Stand-in for Zego's ZegoExternalVideoCapture (com.zego.zegoavkit2, not served by any registry):
// keeps the external capture factory per channel. No camera is opened.
package com.zego.zegoavkit2;

import java.util.concurrent.ConcurrentHashMap;

public final class ZegoExternalVideoCapture {

    private static final ConcurrentHashMap<Integer, ZegoVideoCaptureFactory> FACTORIES = new ConcurrentHashMap<>();

    private ZegoExternalVideoCapture() {
    }

    public static void setVideoCaptureFactory(ZegoVideoCaptureFactory factory, int channelIndex) {
        if (factory == null) {
            FACTORIES.remove(channelIndex);
        } else {
            FACTORIES.put(channelIndex, factory);
        }
    }
}

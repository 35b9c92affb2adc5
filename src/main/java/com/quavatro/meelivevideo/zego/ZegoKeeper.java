package com.quavatro.meelivevideo.zego;

import com.zego.zegoliveroom.ZegoLiveRoom;

/**
 * Process-wide Zego switches: test environment on or off, and releasing the shared SDK instance.
 */
public final class ZegoKeeper {
    private static volatile boolean testEnv;

    private ZegoKeeper() {
    }

    public static void setZegoTestEnv(boolean test) {
        testEnv = test;
        ZegoLiveRoom.setTestEnv(test);
    }

    public static boolean isZegoTestEnv() {
        return testEnv;
    }

    public static void releaseZegoSDK() {
        ZegoSaber.getInstance().releaseSDK();
    }
}

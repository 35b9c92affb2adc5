package com.quavatro.meelivevideo.zego;

/**
 * The Zego app sign key. The app's real key is not in the sources; the key handed out is all
 * zeros (32 bytes), which only the local Zego stand-in accepts.
 */
final class ZegoAppHelper {
    private static final int SIGN_KEY_LENGTH = 32;

    private ZegoAppHelper() {
    }

    static byte[] requestSignKey(long appId) {
        return new byte[SIGN_KEY_LENGTH];
    }
}

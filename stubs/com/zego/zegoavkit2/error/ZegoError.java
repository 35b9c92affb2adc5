// Stand-in for Zego's ZegoError (com.zego.zegoavkit2.error, not served by any registry): sorts the
// error codes the stand-in ZegoLiveRoom reports.
package com.zego.zegoavkit2.error;

public final class ZegoError {

    public static final int OK = 0;
    /** A publish or play was asked for before logging in to a room. */
    public static final int NOT_LOGIN = 10000105;
    /** The SDK was not initialised. */
    public static final int NOT_INIT = 10000101;
    public static final int MEDIA_SERVER_NETWORK = 10000106;
    public static final int DNS_RESOLVE = 10000107;

    private ZegoError() {
    }

    public static boolean isMediaServerNetWorkError(int code) {
        return code == MEDIA_SERVER_NETWORK;
    }

    public static boolean isDNSResolveError(int code) {
        return code == DNS_RESOLVE;
    }

    public static boolean isNotLoginError(int code) {
        return code == NOT_LOGIN;
    }
}

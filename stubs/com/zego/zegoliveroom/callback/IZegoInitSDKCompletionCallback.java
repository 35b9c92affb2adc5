// Stand-in for Zego LiveRoom's IZegoInitSDKCompletionCallback (com.zego.zegoliveroom.callback,
// not served by any registry).
package com.zego.zegoliveroom.callback;

public interface IZegoInitSDKCompletionCallback {
    /** errorCode 0 means the SDK is ready. */
    void onInitSDK(int errorCode);
}

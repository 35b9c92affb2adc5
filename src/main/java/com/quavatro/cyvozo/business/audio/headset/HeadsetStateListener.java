/*
 * Callback that receives the plug state HeadsetDetectReceiver reads from each broadcast.
 */
package com.quavatro.cyvozo.business.audio.headset;

public interface HeadsetStateListener {
    /**
     * 耳机状态变化回调
     */
    void onHeadsetStateChanged(int state);
}

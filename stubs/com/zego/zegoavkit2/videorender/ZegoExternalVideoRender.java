// Stand-in for Zego's ZegoExternalVideoRender (com.zego.zegoavkit2.videorender, not served by any
// registry): remembers whether the app renders video itself.
package com.zego.zegoavkit2.videorender;

import com.zego.zegoavkit2.enums.VideoExternalRenderType;

public final class ZegoExternalVideoRender {

    private static volatile boolean enabled;
    private static volatile VideoExternalRenderType renderType;

    private ZegoExternalVideoRender() {
    }

    public static void enableExternalRender(boolean enable, VideoExternalRenderType type) {
        enabled = enable;
        renderType = type;
    }
}

// Stand-in for Zego LiveRoom's ZegoAvConfig (com.zego.zegoliveroom.constants, not served by any
// registry): video capture and encode settings, starting from a preset level.
package com.zego.zegoliveroom.constants;

public class ZegoAvConfig {

    private final int level;
    private int videoBitrate;
    private int captureWidth;
    private int captureHeight;
    private int encodeWidth;
    private int encodeHeight;
    private int videoFPS = 15;

    /**
     * Only stores the level; the real class presets resolution, bitrate and frame rate from it,
     * which stay 0 here (fps 15) until set.
     */
    public ZegoAvConfig(int level) {
        this.level = level;
    }

    public void setVideoBitrate(int bitrate) {
        videoBitrate = bitrate;
    }

    public void setVideoCaptureResolution(int width, int height) {
        captureWidth = width;
        captureHeight = height;
    }

    public void setVideoEncodeResolution(int width, int height) {
        encodeWidth = width;
        encodeHeight = height;
    }

    public void setVideoFPS(int fps) {
        videoFPS = fps;
    }

    @Override
    public String toString() {
        return "ZegoAvConfig{level=" + level + ", bitrate=" + videoBitrate + ", capture=" + captureWidth + "x"
                + captureHeight + ", encode=" + encodeWidth + "x" + encodeHeight + ", fps=" + videoFPS + "}";
    }
}

// Stand-in for Zego LiveRoom's ZegoPublishStreamQuality (com.zego.zegoliveroom.entity, not served
// by any registry). quality: 0 excellent .. 3 bad.
package com.zego.zegoliveroom.entity;

public class ZegoPublishStreamQuality {
    public double vnetFps;
    public double vkbps;
    public double akbps;
    public int rtt;
    public int pktLostRate;
    public int quality;
}

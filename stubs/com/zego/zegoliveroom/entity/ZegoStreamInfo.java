// Stand-in for Zego LiveRoom's ZegoStreamInfo (com.zego.zegoliveroom.entity, not served by any
// registry): one stream in a room.
package com.zego.zegoliveroom.entity;

public class ZegoStreamInfo {
    public String streamID = "";
}

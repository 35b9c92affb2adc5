/*
 * Holds the packet name and sender used in red-packet share texts.
 */
package com.quavatro.cyvozo.business.audio.share;

public class RedPacketInfo {
    public String packetName;
    public String packetSender;
}

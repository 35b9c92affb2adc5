package com.quavatro.cyvozo.business.audio.club.event;

/**
 * The red packets waiting in a room, as the room's red-packet notice shows them
 * (ClubLiveDataHolder.getRedPacketInfo()).
 */
public class RedPacketInfoEvent {
    public String liveId;
    /**
     * Packets waiting to be opened; 0 or less hides the notice.
     */
    public int count;
    public String packetId;
    /**
     * Portrait of the sender of the current packet.
     */
    public String portrait;
    /**
     * When the current packet can be opened (seconds).
     */
    public long endTime;
    public boolean opened;
    public int sort;

    public RedPacketInfoEvent(String liveId, int count, String packetId, String portrait, long endTime, boolean opened, int sort) {
        this.liveId = liveId;
        this.count = count;
        this.packetId = packetId;
        this.portrait = portrait;
        this.endTime = endTime;
        this.opened = opened;
        this.sort = sort;
    }
}

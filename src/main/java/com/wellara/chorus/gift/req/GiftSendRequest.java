package com.wellara.chorus.gift.req;

/**
 * A gift to send: which gift, how (sendType 0 single, 1 start of a combo, 2 combo repeat), its
 * combo code and send id; the room and receiver are filled in by the room.
 */
public class GiftSendRequest {
    public final int giftId;
    public final String giftName;
    public final int giftType;
    public final int sendType;
    public final String comboCode;
    public final int sendId;
    public final int gold;
    public String liveId;
    public int toUid;

    public GiftSendRequest(int giftId, String giftName, int giftType, int sendType, String comboCode, int sendId, int gold) {
        this.giftId = giftId;
        this.giftName = giftName;
        this.giftType = giftType;
        this.sendType = sendType;
        this.comboCode = comboCode;
        this.sendId = sendId;
        this.gold = gold;
    }
}

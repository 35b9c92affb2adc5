/*
 * Gathers all parameters of a gift send into one mutable object.
 */
package com.cyvozo.gift.giftwall.delegate.model.req;

import com.cyvozo.gift.giftwall.delegate.model.GiftModel;

/**
 * 所有礼物发送请求参数的整合
 */

public class GiftSendRequest {
    /**
     * The constructor does not set sendType, clubSendGiftParams or extraParams. They stay 0, null
     * and null until a caller assigns them.
     */
    public int sendType;
    public int giftId;
    public String liveId;
    public int buzId;
    public int rcv;
    public int linkNum;
    public int comboNum;
    public int userId;

    /**
     * 连击code
     */
    public String comboCode;

    /**
     * 连麦断开的类型
     */
    public int linkDisSlt;

    public ClubSendGiftParams clubSendGiftParams;

    /**
     * 额外数据
     */
    public ReqExtraParam extraParams;

    /**
     * 礼物数据
     */
    public GiftModel giftModel;

    /**
     * Copies each argument into the field of the same name and does no checks, so null liveId,
     * comboCode or giftModel are kept as given.
     */
    public GiftSendRequest(int giftId, String liveId, int buzId, int rcv, int linkNum, int comboNum, int userId, String comboCode, int linkDisSlt,
                           GiftModel giftModel) {
        this.giftId = giftId;
        this.liveId = liveId;
        this.buzId = buzId;
        this.rcv = rcv;
        this.linkNum = linkNum;
        this.comboNum = comboNum;
        this.userId = userId;
        this.comboCode = comboCode;
        this.linkDisSlt = linkDisSlt;
        this.giftModel = giftModel;
    }
}

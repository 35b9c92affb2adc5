/*
 * Serializable extra data attached to a gift send: link details, whether the receiver is the host,
 * a type, and the receiver id.
 */
package com.cyvozo.gift.giftwall.delegate.model.req;

import java.io.Serializable;

/**
 * 额外的参数
 */

public class ReqExtraParam implements Serializable {
    public String link_id;
    /**
     * Starts at -1 until assigned, unlike the other numeric fields, which start at 0.
     */
    public int link_dis_slt = -1;

    /**
     * 接收方是否是主播
     */
    public boolean isHost;

    /**
     * 类型
     */
    public int type = 0;

    /**
     * 表示发送给谁的id
     */
    public long rcv;

    /**
     * 连麦人数
     */
    public int link_num;

    /**
     * The only constructor, so every instance has an explicit type.
     */
    public ReqExtraParam(int type) {
        this.type = type;
    }
}

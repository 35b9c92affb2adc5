/*
 * Serializable bundle of the fields for the end of a combo gift send, nesting the extra parameters
 * and club receiver data.
 */
package com.cyvozo.gift.giftwall.delegate.model.req;

import java.io.Serializable;

public class ReqContinueGiftEndParam implements Serializable {
    public String combo_code;
    public String liveid;
    public int userid;
    public int rcv;
    public int buz_id;
    public int gift_id;
    public String link_id;
    public int link_num;
    public ReqExtraParam params;
    public ClubSendGiftParams clubSendGiftParams;
}

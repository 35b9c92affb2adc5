/*
 * Holds the fields that describe the end of a gift combo: the gift and its combo code, link
 * details, receiving host, room, sender and VIP data, as a Serializable object with public fields.
 */
package com.wellara.chorus.gift.req;

import com.wellara.chorus.ktv.model.room.PrivilegeModel;

import java.io.Serializable;

public class ReqContinueGiftEndParam implements Serializable {
    public int buz_id;
    public int gift_id;  //礼物ID
    public String combo_code; //礼物combo_code
    public String link_id;  //连麦id
    public int link_num;   //连麦人数
    public ReqExtraParam params;//连麦扩展
    public int rcv;  //收礼主播ID
    public String liveid;  //房间id
    public PrivilegeModel privilege_info;  //用户vip信息
    public int userid;
    public int send_message;

    public String source;
}

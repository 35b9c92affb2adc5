/*
 * Serializable holder for link-session gift extras; the constructor sets type, link_dis_slt starts
 * at -1, and the other fields keep Java defaults.
 */
package com.wellara.chorus.gift.req;

import java.io.Serializable;

public class ReqExtraParam implements Serializable {

    public String link_id;  //连麦id
    public int link_num;   //连麦人数
    public int link_dis_slt = -1;//连麦连击槽位
    public boolean isHost; //是否是主播
    public long rcv;  //收礼主播ID
    public int type = 0;

    public ReqExtraParam(int type) {
        this.type = type;
    }
}

/*
 * Carries one mic-link entry in a KTV room: the user, role, seat slots, stream addresses, mute
 * flag and queue ordering info, with checks for the mute state and the "main" role.
 */
package com.wellara.chorus.ktv.model.room;

import com.wellara.chorus.user.UserModel;
import com.quavatro.cyvozo.base.utils.ProguardKeep;

public class KtvLinkInfo implements ProguardKeep {
    public int uid;
    public String role;
    public UserModel uinf;
    public int type;    //0普通上下麦，1: 强制上麦，2:强制下麦
    public int slot; //位置
    public int dis_slot;
    public String stream_addr;
    public String pladr; //拉流地址列表：拉当里api中返回的拉流地址列表
    public String pull_addr; //自己拉流的地址
    public int mute;

    public MsgSortInfo sort_info;

    //是否是闭麦状态
    public boolean isMute() {
        return mute == 1;
    }

    /**
     * Case-insensitive, so "MAIN" also counts as main.
     */
    public boolean isMain() {
        return "main".equalsIgnoreCase(role);
    }
}

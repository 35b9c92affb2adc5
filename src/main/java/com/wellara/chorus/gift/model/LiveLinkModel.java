/*
 * Holds one linked user's slot, stream fields and user, plus UI flags; its identity is the pair of
 * slot and link_id. MusicSendGiftSelectAdapter sorts these by slot and keeps isSelect in step with
 * its selected row.
 */
package com.wellara.chorus.gift.model;

import com.wellara.chorus.user.UserModel;
import com.quavatro.cyvozo.base.utils.ProguardKeep;

import java.io.Serializable;

public class LiveLinkModel implements ProguardKeep, Serializable {

    public String link_id; // 连麦ID
    public int dis_slt;
    public int mute;
    public String pull_addr;
    public String pull_cdn;
    public int slot; // 窗口的位置号
    public String location;
    public String addr;
    public long start_time; // 连麦开始时间


    public UserModel user; // 连麦的用户

    public boolean isSelect = false;//是否已经选中
    public boolean isSendMode = false;//是否进入发礼物选择模式
    public boolean isFollow = false;

    /**
     * 连麦用户的userId，无用户时为0
     */
    public int getLinkUserId() {
        if (user != null) {
            return user.id;
        }
        return 0;
    }

    /**
     * Uses instanceof, so a subclass can compare equal. link_id is compared null-safely, and two
     * null ids match.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        if (!(o instanceof LiveLinkModel)) return false;

        LiveLinkModel that = (LiveLinkModel) o;

        if (slot != that.slot) return false;
        return link_id != null ? link_id.equals(that.link_id) : that.link_id == null;

    }

    /**
     * Combines slot and the link_id hash as 31 * slot + hash; slot 2 with a null link_id gives 62.
     */
    @Override
    public int hashCode() {
        int result = slot;
        result = 31 * result + (link_id != null ? link_id.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "LiveLinkModel{" +
                ", addr='" + addr + '\'' +
                ", slot=" + slot +
                ", link_id='" + link_id + '\'' +
                '}';
    }


}

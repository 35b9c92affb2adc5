/*
 * Represents one user on a link seat, with stream addresses, mute state, punishment info and UI
 * flags. Identity for equals and hashCode comes from slot and link_id only. Two models with
 * different users but the same slot and link_id therefore count as equal in sets and maps.
 */
package com.quavatro.cyvozo.business.audio.club.entity;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import java.io.Serializable;

public class LiveLinkModel implements ProguardKeep, Serializable {

    public UserModel user;
    public long start_time;
    public String addr;
    public int slot;
    public int mute;
    public String location;
    public String pull_addr;
    public String pull_cdn;
    public int dis_slt;
    // 是否被选中
    public boolean isSelect = false;
    // 是否需要显示发送的按钮
    public boolean isSendMode = false;
    // 是否需要关注
    public boolean isFollow = false;
    public String link_id;

    // 惩罚类型
    public int punish_type;

    // 惩罚的h5链接
    public String punish_url;

    public int getLinkUserId() {
        if (user != null) {
            return user.id;
        }
        return 0;
    }


    public int getKey() {
        // Concatenates the decimal digits of dis_slt and user.id and parses the result: dis_slt 3
        // and id 1024 give "31024", which parses to 31024. It throws NullPointerException when
        // user is null and NumberFormatException when the digits exceed int range.
        return Integer.parseInt(dis_slt + "" + user.id);
    }

    public boolean isMy() {
        // Compares against the uid currently held by UserManager; a null user gives false.
        if (user != null && user.id == UserManager.getInstance().getUid()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof LiveLinkModel))
            return false;

        LiveLinkModel that = (LiveLinkModel) o;
        if (slot != that.slot)
            return false;
        return link_id != null ? link_id.equals(that.link_id) : that.link_id == null;

    }

    @Override
    public int hashCode() {
        int result = slot;
        // For example, slot 2 with a null link_id hashes to 31 * 2 + 0 = 62.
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

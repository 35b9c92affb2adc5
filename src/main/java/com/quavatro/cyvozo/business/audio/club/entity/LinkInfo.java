/*
 * Describes one link seat: the linked user, its slot and display slot, mute state, stream
 * addresses and the live room it belongs to. Its getters return 0 instead of throwing when the
 * nested user or room model is absent, so callers can read ids without null checks of their own.
 */
package com.quavatro.cyvozo.business.audio.club.entity;

import android.text.TextUtils;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;

public class LinkInfo implements ProguardKeep {
    public UserModel linkUserModel;
    public int dis_slt;
    public String location;
    public String link_id;
    public int slot;
    public int mute;
    public String streamUrl;
    public long start_time;
    public LiveModel liveModel;
    public boolean isHost;
    public String pull_addr;

    public boolean isShowDetail() {
        // True only when link_id is non-empty and differs from "-99"; a null link_id gives false
        // because TextUtils.isEmpty treats null as empty.
        return !TextUtils.equals("-99", link_id) && !TextUtils.isEmpty(link_id);
    }

    public int getHostUid() {
        // Both liveModel and its creator are checked, so 0 comes back when either one is null.
        if (liveModel != null && liveModel.creator != null) {
            return liveModel.creator.id;
        }
        return 0;
    }

    public int getLinkUserId() {
        if (linkUserModel != null) {
            return linkUserModel.id;
        }
        return 0;
    }
}

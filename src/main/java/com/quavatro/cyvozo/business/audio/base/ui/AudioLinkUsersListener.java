/*
 * Callback contract through which room and seat data reach a link-users view: the live model, the
 * top-three rank, full seat lists, one seat's change with its sequence number, and love values.
 */
package com.quavatro.cyvozo.business.audio.base.ui;

import com.quavatro.cyvozo.business.audio.club.entity.LinkSeatModel;
import com.quavatro.cyvozo.business.audio.club.msg.AudioLinkInfo;
import com.quavatro.cyvozo.business.audio.makefriend.model.MakeFriendAudiosLoveValue;
import com.quavatro.cyvozo.business.user.account.event.UpdateTop3Rank;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;

import java.util.List;

public interface AudioLinkUsersListener {

    void onLiveModelChanged(LiveModel model);

    void onTop3RankUpdated(UpdateTop3Rank event);

    void onLinkSeatsUpdated(List<AudioLinkInfo> users, List<LinkSeatModel> models);

    void onLinkInfoChanged(AudioLinkInfo u, int seq);

    void onLoveValuesUpdated(List<MakeFriendAudiosLoveValue> values);
}

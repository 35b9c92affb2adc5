/*
 * Groups the callback interfaces used around the audio club room. One broad event listener has a
 * method for each kind of room push: permissions, link users, mute, socket messages, seat updates,
 * keep-alive, mode changes, PK invites and ranks, top-3 rank, love values, errors and clears. A
 * few smaller callbacks carry single results. In AudioClubPresenter, LinkListener runs whenever
 * the link list is replaced, DoneCallback runs after link state loads, and VerifyCallback runs
 * after a successful verify request.
 */
package com.quavatro.cyvozo.business.audio.club;

import com.quavatro.cyvozo.business.audio.club.entity.LinkSioMessage;
import com.quavatro.cyvozo.business.audio.club.model.ClubLinkMKAgreeModel;
import com.quavatro.cyvozo.business.audio.club.model.ClubPermissionModel;
import com.quavatro.cyvozo.business.audio.club.msg.AudioLinkInfo;
import com.quavatro.cyvozo.business.audio.club.msg.AudioLinkUsersMsg;
import com.quavatro.cyvozo.business.audio.club.msg.MuteMessage;
import com.quavatro.cyvozo.business.audio.club.msg.MuteResponseMessage;
import com.quavatro.cyvozo.business.audio.club.msg.SioMessage;
import com.quavatro.cyvozo.business.audio.event.KeepAliveEvent;
import com.quavatro.cyvozo.business.audio.makefriend.model.MakeFriendAudiosLoveValue;
import com.quavatro.cyvozo.business.room.model.entity.RoomChangeModeModel;
import com.quavatro.cyvozo.business.room.pk.model.msg.RoomPkInviteModel;
import com.quavatro.cyvozo.business.room.pk.model.msg.RoomPkMatchRespModel;
import com.quavatro.cyvozo.business.room.pk.model.msg.RoomPkRankModel;
import com.quavatro.cyvozo.business.user.account.event.UpdateTop3Rank;

import java.util.List;

public interface AudioClubCallbacks {

    /**
     * No method has a default body, so an implementer must override every one of them, even for
     * events it ignores.
     */
    interface AudioClubEventListener {
        void onPermission(ClubPermissionModel permission);

        void onLinkUsers(AudioLinkUsersMsg message);

        void onMute(MuteMessage message);

        void onMuteResponse(MuteResponseMessage message);

        void onSioMessage(SioMessage message);

        void onSeatUpdate(LinkSioMessage message);

        void onKeepAlive(KeepAliveEvent event);

        void onChangeMode(RoomChangeModeModel model);

        void onMkAgree(ClubLinkMKAgreeModel model);

        void onPkInvite(RoomPkInviteModel model);

        void onPkMatchResp(RoomPkMatchRespModel model);

        void onPkRank(RoomPkRankModel model);

        void onPkRankReset(RoomPkRankModel model);

        void onPkRankEnd(RoomPkRankModel model);

        void onTop3Rank(UpdateTop3Rank rank);

        void onLoveValues(List<MakeFriendAudiosLoveValue> values);

        void onSioError(SioMessage message);

        void onSlotChanged(int slot);

        void onClear();

        void onLinkUsersCleared(AudioLinkUsersMsg message);

        void onSioClosed(SioMessage message);

        void onMkAgreeCancel(ClubLinkMKAgreeModel model);

        void onMuteCancel(MuteMessage message);
    }

    /**
     * AudioClubPresenter.notifyListeners passes its own linkInfos list here, not a copy, so a
     * listener that keeps or edits the list sees or changes presenter state.
     */
    interface LinkListener {
        void onLinksUpdated(List<AudioLinkInfo> infos);
    }

    interface SeatCallback {
        boolean isSeatActive();

        void onSeatChanged(LinkSioMessage message);
    }

    /**
     * loadLinkState calls this only after both link models and seat models are stored; it is not
     * called on HTTP failure or on a response without data.
     */
    interface DoneCallback {
        void onDone();
    }

    /**
     * requestVerify calls this only when the verify response reports success; on failure the error
     * message is shown as a toast instead.
     */
    interface VerifyCallback {
        void onVerified(int verify);
    }
}

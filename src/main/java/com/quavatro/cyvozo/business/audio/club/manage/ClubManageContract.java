/*
 * Defines three roles for club seat management. A view renders apply lists, users, mic state and
 * seat state. A presenter acts on seats and drives that view. A provider fetches member users as
 * an Rx Observable. The presenter gets its view through a Supplier rather than as an instance, so
 * a view is produced only when one is needed.
 */
package com.quavatro.cyvozo.business.audio.club.manage;

import android.app.Dialog;
import android.content.Context;

import com.quavatro.cyvozo.base.utils.guava.Supplier;
import com.quavatro.cyvozo.business.audio.club.AudioClubCallbacks;
import com.quavatro.cyvozo.business.audio.club.entity.LinkApplyUserEntity;
import com.quavatro.cyvozo.business.audio.club.msg.AudioLinkInfo;
import com.quavatro.cyvozo.common.plugin.model.UserModel;

import java.util.List;

import rx.Observable;

public interface ClubManageContract {

    public interface ClubManageView {
        Context getHostContext();

        void dismissDialog();

        void onApplyFailed();

        void showApplyList(List<LinkApplyUserEntity> users, List<AudioLinkInfo> linkUsers, List<UserModel> memberUsers, boolean assignMic);

        void showMicClosed();

        void showMicOff();

        void showMicOn();

        void showSeatMenu(ClubManagePresenter presenter, boolean isSteal);

        void showSeatState(int i, int i2);

        void showUsers(List<UserModel> users);
    }

    /**
     * Extends SeatCallback, so the object that performs seat actions also receives the seat
     * callbacks declared in AudioClubCallbacks.
     */
    public interface ClubManagePresenter extends AudioClubCallbacks.SeatCallback {
        void applyToSeat(int uid);

        void assignSeat(int uid, int seatIndex);

        Dialog createDialog();

        void detach();

        boolean isSelfAdmin();

        void loadUsers();

        void moveToSeat(int seatIndex);

        void refresh();

        void reload(boolean assignMic);

        void setSeatState(int seatIndex, int state);

        void setView(Supplier<ClubManageView> viewSupplier);

        Dialog showDialog(int index, boolean isSteal);
    }

    public interface UserListProvider {
        /**
         * Emits the user list asynchronously; callers subscribe to start the fetch.
         */
        Observable<List<UserModel>> fetchUsers(String id, int myId);
    }
}

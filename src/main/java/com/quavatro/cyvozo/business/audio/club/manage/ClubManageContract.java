package com.quavatro.cyvozo.business.audio.club.manage;

import android.app.Dialog;
import android.content.Context;

import com.quavatro.cyvozo.base.utils.guava.Supplier2;
import com.quavatro.cyvozo.business.audio.club.AudioClubCallbacks;
import com.quavatro.cyvozo.business.audio.club.entity.LinkApplyUserEntity;
import com.quavatro.cyvozo.business.audio.club.msg.AudioLinkInfo;
import com.quavatro.cyvozo.common.plugin.model.UserModel;

import java.util.List;

import rx.Observable;

/**
 * Contract between the seat-management dialog view, its presenter, and the source of room users.
 */
public interface ClubManageContract {

    public interface ClubManageView {
        Context getContext2();

        void dismissDialog();

        void onApplyFailed();

        void showApplyList(List<LinkApplyUserEntity> list, List<AudioLinkInfo> list2, List<UserModel> list3, boolean z);

        void showMicClosed();

        void showMicOff();

        void showMicOn();

        void showSeatMenu(ClubManagePresenter clubManagePresenter, boolean z);

        /**
         * The presenter passes the state first and the seat index second.
         */
        void showSeatState(int i, int i2);

        void showUsers(List<UserModel> list);
    }

    public interface ClubManagePresenter extends AudioClubCallbacks.SeatCallback {
        void applyToSeat(int i);

        void assignSeat(int i, int i2);

        Dialog createDialog();

        void detach();

        boolean isSelfAdmin();

        void loadUsers();

        void moveToSeat(int i);

        void refresh();

        void reload(boolean z);

        void setSeatState(int i, int i2);

        /**
         * The presenter asks this supplier for a new view each time it shows the dialog.
         */
        void setView(Supplier2<ClubManageView> supplier2);

        Dialog showDialog(int i, boolean z);
    }

    public interface UserListProvider {
        /**
         * Emits the users for one room id, given the current user's id.
         */
        Observable<List<UserModel>> fetchUsers(String id, int myId);
    }
}

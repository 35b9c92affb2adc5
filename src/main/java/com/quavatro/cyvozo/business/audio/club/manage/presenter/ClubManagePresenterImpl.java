/*
 * Drives the seat-management dialog of an audio club. It shows a menu for a chosen seat, loads
 * apply lists and member users, and sends seat actions such as hug, accept, quit and mute through
 * a LinkSender. It reacts to link and seat changes through listener callbacks and through EventBus
 * main-thread events for ClubMicStateEvent and ClubSeatChangeEvent. The constructor registers with
 * both the club presenter and EventBus, and detach removes both registrations, so detach must be
 * called when the owner goes away. The view is always cast to Dialog, and most updates run only
 * while that dialog is showing.
 */
package com.quavatro.cyvozo.business.audio.club.manage.presenter;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.base.utils.guava.Supplier;
import com.quavatro.cyvozo.business.audio.club.AudioClubCallbacks;
import com.quavatro.cyvozo.business.audio.club.AudioClubNetManager;
import com.quavatro.cyvozo.business.audio.club.AudioClubPresenter;
import com.quavatro.cyvozo.business.audio.club.AudioClubRole;
import com.quavatro.cyvozo.business.audio.club.AudioDialogQueue;
import com.quavatro.cyvozo.business.audio.club.entity.LinkApplyListEntity;
import com.quavatro.cyvozo.business.audio.club.entity.LinkApplyUserEntity;
import com.quavatro.cyvozo.business.audio.club.entity.LinkSioMessage;
import com.quavatro.cyvozo.business.audio.club.event.ClubMicStateEvent;
import com.quavatro.cyvozo.business.audio.club.event.ClubSeatChangeEvent;
import com.quavatro.cyvozo.business.audio.club.link.LinkSender;
import com.quavatro.cyvozo.business.audio.club.manage.ClubManageContract;
import com.quavatro.cyvozo.business.audio.club.manage.NetUserListProvider;
import com.quavatro.cyvozo.business.audio.club.msg.AudioLinkInfo;
import com.quavatro.cyvozo.business.room.GameRoomManager;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.rx.RxActions;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.response.ModelHttpResponse;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;
import rx.functions.Action1;
import rx.functions.Func2;
import rx.Observable;

public class ClubManagePresenterImpl implements DialogInterface.OnDismissListener, AudioClubCallbacks.LinkListener, ClubManageContract.ClubManagePresenter {
    /**
     * Supplies the live id, version, link infos and link mode; this presenter registers itself on
     * it as a listener.
     */
    private AudioClubPresenter clubPresenter;
    private final LinkSender linkSender;
    /**
     * Selects which pair of outcomes onSeatChanged uses; it starts false.
     */
    private boolean requestMicOpen;
    /**
     * Guards reload against overlapping requests; it is cleared when a result or an error arrives.
     */
    private boolean reloading;
    /**
     * Seat index chosen in showDialog and used by applyToSeat; -1 means no seat is chosen.
     */
    private int targetSeat;
    private ClubManageContract.UserListProvider userListProvider;
    /**
     * Current view, which is also used as a Dialog; it is null until showDialog and is reset by
     * detach.
     */
    private ClubManageContract.ClubManageView view;
    /**
     * Produces a new view on every showDialog call.
     */
    private Supplier<ClubManageContract.ClubManageView> viewSupplier;

    public ClubManagePresenterImpl(Supplier<ClubManageContract.ClubManageView> viewSupplier, LinkSender linkSender, AudioClubPresenter clubPresenter) {
        this.targetSeat = -1;
        this.requestMicOpen = false;
        this.reloading = false;
        this.viewSupplier = viewSupplier;
        this.clubPresenter = clubPresenter;
        this.linkSender = linkSender;
        this.userListProvider = new NetUserListProvider();
        clubPresenter.addListener(this);
        // The isRegistered check avoids the exception EventBus throws when the same subscriber
        // registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void detach() {
        // Undoes both registrations made in the constructor; after this, no EventBus events or
        // link callbacks reach this object.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (this.view != null) {
            this.view = null;
        }
        this.clubPresenter.removeListener(this);
    }

    @Override
    public void setView(Supplier<ClubManageContract.ClubManageView> viewSupplier) {
        // Replaces the supplier for the next showDialog. createDialog then removes the current
        // dialog, if any, from AudioDialogQueue, and its return value is ignored here.
        this.viewSupplier = viewSupplier;
        createDialog();
    }

    @Override
    public void reload(final boolean assignMic) {
        // Example: if reload(true) is called while an earlier reload is still pending, the second
        // call returns here at once and its assignMic value is lost.
        if (this.reloading) {
            return;
        }
        this.reloading = true;
        // zip waits for both the apply-list request and the member-user fetch, so the view is
        // updated once with both results together.
        Observable.zip(AudioClubNetManager.getLinkApplyList(this.clubPresenter.getLiveId()), this.userListProvider.fetchUsers(this.clubPresenter.getLiveId(), UserManager.getInstance().getUid()), new Func2<ModelHttpResponse<LinkApplyListEntity>, List<UserModel>, Boolean>() {
            @Override
            public Boolean call(ModelHttpResponse<LinkApplyListEntity> httpResponse, List<UserModel> users) {
                List<LinkApplyUserEntity> applies = new ArrayList<>();
                // A null response, null data or null list falls back to the empty list created
                // above.
                if (httpResponse != null && httpResponse.getData() != null && httpResponse.getData().list != null) {
                    applies = httpResponse.getData().list;
                }
                // The view is skipped if the dialog closed while the requests ran, but the
                // function still returns true so the subscriber clears reloading.
                if (ClubManagePresenterImpl.this.view != null && ((Dialog) ClubManagePresenterImpl.this.view).isShowing()) {
                    ClubManagePresenterImpl.this.view.showApplyList(applies == null ? new ArrayList<>() : applies, ClubManagePresenterImpl.this.clubPresenter.getLinkInfos(), users == null ? new ArrayList<>() : users, assignMic);
                }
                return true;
            }
        }).subscribe(new DefaultSubscriber("") {
            // Passes the value on to DefaultSubscriber's onNext, then clears reloading so that the
            // next reload can run.
            public void handleResult(Boolean o) {
                super.onNext(o);
                ClubManagePresenterImpl.this.reloading = false;
            }

            @Override
            public void onNext(Object o) {
                handleResult((Boolean) o);
            }

            @Override
            public void onError(Throwable e) {
                // Clearing the flag on error as well keeps one failed request from blocking every
                // later reload.
                super.onError(e);
                ClubManagePresenterImpl.this.reloading = false;
            }
        });
    }

    @Override
    public void loadUsers() {
        // Fetches member users on their own and shows them only if the dialog is still showing.
        // Errors go to RxActions.errorAction. Unlike reload, this call has no guard against
        // overlapping requests.
        this.userListProvider.fetchUsers(this.clubPresenter.getLiveId(), UserManager.getInstance().getUid()).subscribe(new Action1() {
            public void handleUsers(List<UserModel> users) {
                if (ClubManagePresenterImpl.this.view != null && ((Dialog) ClubManagePresenterImpl.this.view).isShowing()) {
                    ClubManagePresenterImpl.this.view.showUsers(users);
                }
            }

            @Override
            public void call(Object users) {
                handleUsers((List) users);
            }
        }, RxActions.errorAction());
    }

    @Override
    public void moveToSeat(int seatIndex) {
        // Sends acceptApply with the current version and live id, -1 as the third argument and the
        // requested seat index.
        this.linkSender.acceptApply(this.clubPresenter.getVersion(), this.clubPresenter.getLiveId(), -1, seatIndex);
    }

    @Override
    public void applyToSeat(final int uid) {
        // Puts a user onto targetSeat. A user who is already linked gets only a toast. When the
        // real-name switch is off, the hug is sent at once. Otherwise the club presenter verifies
        // the user first, and the hug waits for the callback.
        if (this.clubPresenter.isUserLinked(uid)) {
            ToastUtils.show("用户已在麦上");
        } else if (!GameRoomManager.INSTANCE.getRealNameSwitchEnabled()) {
            this.linkSender.hugUser(uid, this.targetSeat, this.clubPresenter.getVersion());
        } else {
            AudioClubPresenter audioClubPresenter = this.clubPresenter;
            // The seat is captured now because onDismiss resets targetSeat to -1, and the dialog
            // may close before verification answers.
            final int seat = this.targetSeat;
            if (audioClubPresenter != null) {
                audioClubPresenter.requestVerify(uid, new AudioClubCallbacks.VerifyCallback() {
                    @Override
                    public void onVerified(int verifyCode) {
                        // verifyCode 1 sends the hug. Otherwise, if the checked user is the
                        // current user and a view exists, a real-name dialog opens; isPhoneBind
                        // stays true only for code -2. In every other case a toast is shown.
                        boolean isPhoneBind = true;
                        // The seat is the targetSeat captured when the check was requested.
                        if (verifyCode == 1) {
                            ClubManagePresenterImpl.this.linkSender.hugUser(uid, seat, ClubManagePresenterImpl.this.clubPresenter.getVersion());
                        } else if (UserManager.getInstance().getUid() == uid && ClubManagePresenterImpl.this.view != null) {
                            // The cast requires the view's host context to be an Activity.
                            Activity activity = (Activity) ClubManagePresenterImpl.this.view.getHostContext();
                            if (verifyCode != -2) {
                                isPhoneBind = false;
                            }
                            DMGT.showRealNameDialog(activity, isPhoneBind, ContextUtils.getString(R.string.seat_setting_need_real_name));
                        } else {
                            ToastUtils.show("对方未实名认证，不可抱上麦");
                        }
                    }
                });
            }
        }
    }

    @Override
    public void setSeatState(int seatIndex, int state) {
        // Leaves the view untouched; it only passes the live id, seat index and state to
        // LinkSender.sendMute.
        this.linkSender.sendMute(this.clubPresenter.getLiveId(), seatIndex, state, 1);
    }

    @Override
    public void assignSeat(int uid, int seatIndex) {
        // If the chosen user is the current user, quitMic is sent for that seat. Any other uid is
        // hugged onto seatIndex without the real-name check that applyToSeat performs.
        if (uid == UserManager.getInstance().getUid()) {
            this.linkSender.quitMic(this.clubPresenter.getVersion(), seatIndex);
        } else {
            this.linkSender.hugUser(uid, seatIndex, this.clubPresenter.getVersion());
        }
    }

    @Override
    public Dialog createDialog() {
        // Removes the current view's dialog from AudioDialogQueue and returns whatever the queue
        // returns; with no view it returns null.
        ClubManageContract.ClubManageView clubManageView = this.view;
        if (clubManageView == null) {
            return null;
        }
        return AudioDialogQueue.remove((Dialog) clubManageView);
    }

    @Override
    public Dialog showDialog(int index, boolean isSteal) {
        // Stored before the view is built, so a later applyToSeat knows which seat the menu was
        // opened for.
        this.targetSeat = index;
        // A fresh view is taken from the supplier on every call, replacing the previous view
        // reference.
        Dialog dialog = (Dialog) (this.view = this.viewSupplier.get());
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        // On dismissal, onDismiss clears targetSeat.
        dialog.setOnDismissListener(this);
        this.view.showSeatMenu(this, isSteal);
        // Link mode 0 shows mic on, 1 shows mic closed, and 2 dismisses the dialog right after
        // setup; any other value leaves the menu as prepared.
        int linkMode = this.clubPresenter.getLinkMode();
        if (linkMode == 0) {
            this.view.showMicOn();
        } else if (linkMode == 1) {
            this.view.showMicClosed();
        } else if (linkMode == 2) {
            this.view.dismissDialog();
        }
        // The dialog is queued in AudioDialogQueue, and the queue's result is returned to the
        // caller.
        return AudioDialogQueue.add(dialog);
    }

    @Override
    public void refresh() {
        ClubManageContract.ClubManageView clubManageView = this.view;
        // Reloads only while the dialog is showing, so a closed dialog triggers no network calls.
        if (clubManageView != null && ((Dialog) clubManageView).isShowing()) {
            reload(false);
        }
    }

    @Override
    public boolean isSelfAdmin() {
        return AudioClubRole.isManager();
    }

    @Override
    public boolean isSeatActive() {
        ClubManageContract.ClubManageView clubManageView = this.view;
        // True only while a view exists and its dialog is showing.
        return clubManageView != null && ((Dialog) clubManageView).isShowing();
    }

    @Override
    public void onSeatChanged(LinkSioMessage message) {
        // With requestMicOpen set, success shows mic on and sets link mode 0, and failure calls
        // onApplyFailed. Otherwise, success shows mic closed and sets link mode 1, and failure
        // shows mic off. On success the link mode is set even when no view exists, so the next
        // showDialog reflects it.
        if (this.requestMicOpen) {
            if (message != null && message.isSuccess()) {
                ClubManageContract.ClubManageView clubManageView2 = this.view;
                if (clubManageView2 != null) {
                    clubManageView2.showMicOn();
                }
                this.clubPresenter.setLinkMode(0);
                return;
            }
            ClubManageContract.ClubManageView clubManageView3 = this.view;
            if (clubManageView3 != null) {
                clubManageView3.onApplyFailed();
                return;
            }
            return;
        }
        if (message != null && message.isSuccess()) {
            ClubManageContract.ClubManageView clubManageView4 = this.view;
            if (clubManageView4 != null) {
                clubManageView4.showMicClosed();
            }
            this.clubPresenter.setLinkMode(1);
        } else if (this.view != null) {
            ClubManageContract.ClubManageView clubManageView5 = this.view;
            clubManageView5.showMicOff();
        }
    }

    public void onEventMainThread(ClubMicStateEvent event) {
        updateMicState(event.index, event.state);
    }

    public void updateMicState(int index, int state) {
        // Unlike updateSeatState, this needs only a view to exist; the dialog need not be showing.
        if (this.view == null) {
            return;
        }
        // State 2 dismisses the dialog, 0 shows mic on and 1 shows mic closed. Example: index 2
        // with state 0 first shows mic on, then also removes the dialog from AudioDialogQueue
        // through createDialog.
        if (state == 2) {
            this.view.dismissDialog();
        } else if (state == 0) {
            this.view.showMicOn();
        } else if (state == 1) {
            this.view.showMicClosed();
        }
        if (index == 2 && state == 0) {
            createDialog();
        }
    }

    public void onEventMainThread(ClubSeatChangeEvent event) {
        updateSeatState(event.seatIndex, event.state);
    }

    public void updateSeatState(int seatIndex, int state) {
        ClubManageContract.ClubManageView clubManageView = this.view;
        if (clubManageView == null || !((Dialog) clubManageView).isShowing()) {
            return;
        }
        // showSeatState receives state as its first argument and seatIndex as its second.
        this.view.showSeatState(state, seatIndex);
    }

    @Override
    public void onLinksUpdated(List<AudioLinkInfo> infos) {
        // The infos list is not read here. A showing dialog fetches everything again through
        // reload, whose reloading guard allows only one request at a time during bursts of
        // updates.
        ClubManageContract.ClubManageView clubManageView = this.view;
        if (clubManageView != null && ((Dialog) clubManageView).isShowing()) {
            reload(false);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Clears the seat chosen in showDialog; the view reference stays until the next showDialog
        // or detach.
        this.targetSeat = -1;
    }
}

package com.quavatro.cyvozo.room.msg.presenter;

import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.business.push.passthrough.PushModel;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackRoomMsgShow;
import com.quavatro.cyvozo.room.msg.model.IMRoomPopMsg;
import com.quavatro.cyvozo.room.msg.presenter.contract.RoomMsgHost;
import com.quavatro.cyvozo.room.msg.ui.event.RoomMsgDismissEvent;
import com.quavatro.cyvozo.room.msg.ui.view.RoomMsgPopView;
import com.quavatro.cyvozo.tracker.Trackers;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class RoomMsgPopPresenter {

    RoomMsgHost host;

    RoomMsgPopView popView;

    Subscription timerSubscription;

    private List<Subscription> subscriptions;

    public RoomMsgPopPresenter(RoomMsgHost host) {
        this.host = host;
        this.subscriptions = new ArrayList<>();
    }

    public void register() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public void unregister() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        this.host = null;
        if (!CollectionUtils.isEmpty(this.subscriptions)) {
            for (Subscription subscription : subscriptions) {
                subscription.unsubscribe();
            }
            subscriptions.clear();
        }

        this.dismissPopView();
        this.popView = null;
    }

    public void onEventMainThread(PushModel model) {
        IMRoomPopMsg msg = IMRoomPopMsg.buildRoomPopMsg(model);
        showMsg(msg);
    }

    private void showMsg(IMRoomPopMsg model) {
        if (model == null) {
            return;
        }

        if (host == null || host.getActivity2() == null || host.getAnchorView() == null) {
            return;
        }

        if (host.getActivity2().isFinishing()) {
            return;
        }

        if (!host.isRoomVisible()) {
            return;
        }

        if (this.popView == null) {
            popView = new RoomMsgPopView(host.getActivity2());
        }
        popView.showMsg(model);
        popView.showAt(host.getAnchorView());
        scheduleDismiss();
        trackShow(host.getLiveId(), host.getShowId());
    }

    public void onEventMainThread(RoomMsgDismissEvent event) {
        dismissPopView();
    }

    public void dismissPopView() {
        if (this.popView != null) {
            popView.dismiss();
        }
    }

    private void scheduleDismiss() {
        if (timerSubscription != null) {
            timerSubscription.unsubscribe();
            timerSubscription = null;
        }

        // show for 4s
        timerSubscription = Observable.timer(4L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> onTimeout(aLong));

        this.subscriptions.add(timerSubscription);
    }

    private void onTimeout(Long aLong) {
        dismissPopView();
    }

    private void trackShow(String live_id, String show_id) {
        TrackRoomMsgShow show = new TrackRoomMsgShow();
        show.show_id = show_id;
        show.live_id = live_id;
        Trackers.getInstance().sendTrackData(show);
    }
}

/*
 * Handles an invite link. It parses the inviter uid from the URI, then asks MxNetManager for
 * room-entry data on an IO thread and checks the response. Back on the main thread it either
 * enters the inviter's live room or shows a bottom room list for the inviter. Each branch sends an
 * invite-click tracking event. The caller's Context is held weakly because the result arrives
 * asynchronously.
 */
package com.quavatro.cyvozo.business.route.handler;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import app.router.UriHandler;

import com.quavatro.cyvozo.base.ui.toast.ToastManager;
import com.quavatro.cyvozo.business.imchat.ui.rooms.BottomRoomsDialog;
import com.quavatro.cyvozo.business.room.model.MxNetManager;
import com.quavatro.cyvozo.business.room.model.entity.MxRoomModel;
import com.quavatro.cyvozo.common.plugin.model.FromRegistry;
import com.quavatro.cyvozo.logger.AppLogger;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackMxInviteMsgClick;
import com.quavatro.cyvozo.network.http.response.ModelHttpResponse;
import com.quavatro.cyvozo.tracker.Trackers;

import java.lang.ref.WeakReference;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class MengxinHandler extends UriHandler {

    /**
     * Route name under which RouterRegistry registers this handler.
     */
    public static String MENGXIN_ROUTE = "mengxin";

    @Override
    public void handle(Context context, Uri uri, Object state) {
        try {
            // Integer.valueOf throws for a missing or non-numeric uid; the catch below then only
            // logs, so no request is made.
            int inviteUid = Integer.valueOf(uri.getQueryParameter("uid"));
            openInviteRoom(context, inviteUid);

        } catch (Exception e) {
            AppLogger.error(e, "Get mengxin uid from url failed");
        }
    }

    private static void openInviteRoom(final Context context, final int uid) {
        // A weak reference keeps the pending request from holding the Context alive; each callback
        // checks it before use.
        final WeakReference<Context> contextRef = new WeakReference<Context>(context);
        // subscribeOn(Schedulers.io()) runs both the request and the map step below off the main
        // thread.
        MxNetManager.enterRoom(uid)
                .subscribeOn(Schedulers.io())
                .map(
                        new Func1<ModelHttpResponse<MxRoomModel>, MxRoomModel>() {
                            @Override
                            public MxRoomModel call(final ModelHttpResponse<MxRoomModel> response) {
                                // A null response, null payload or null inner data throws
                                // IllegalStateException. RxJava routes that to the error Action1,
                                // which shows the failure toast.
                                if (response == null
                                        || response.getData() == null
                                        || response.getData().data == null) {
                                    throw new IllegalStateException("获取萌新邀请进房信息失败！");
                                }
                                return response.getData();
                            }
                        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Action1<MxRoomModel>() {
                            @Override
                            public void call(final MxRoomModel model) {
                                // If the Context has been collected, nothing is opened and no
                                // tracking event is sent.
                                if (contextRef.get() == null) {
                                    Log.e("MengXinRouter", "Context recycled, can't show dialog");
                                    return;
                                }
                                // With is_enter true the user goes straight into the live room
                                // with an unknown source, and the event carries the live id and
                                // show id.
                                if (model.data.is_enter) {
                                    DMGT.enterRoomById(
                                            contextRef.get(),
                                            model.data.live.id,
                                            FromRegistry.INSTANCE.getUnknown());
                                    trackInviteClick(
                                            uid,
                                            model.data.live.id,
                                            String.valueOf(model.data.live.show_id));
                                } else {
                                    // The fallback nickname is used when inviter_info or its nick
                                    // is null.
                                    String nickname =
                                            model.data.inviter_info != null
                                                            && model.data.inviter_info.nick != null
                                                    ? model.data.inviter_info.nick
                                                    : "撩你的主播";
                                    BottomRoomsDialog.show(contextRef.get(), nickname, uid);
                                    // The dialog path has no live room yet, so the live and show
                                    // ids are sent as empty strings.
                                    trackInviteClick(uid, "", "");
                                }
                            }
                        },
                        new Action1<Throwable>() {
                            @Override
                            public void call(final Throwable e) {
                                // This handler receives both network errors and the
                                // IllegalStateException from the map step; the toast is shown only
                                // while the Context still exists.
                                AppLogger.error(e, "萌新消息点击进房出现错误");
                                if (contextRef.get() != null) {
                                    ToastManager.getInstance(contextRef.get()).showToast("进房失败，稍后再试");
                                }
                            }
                        });
    }

    /**
     * Copies the inviter uid and the live and show ids into one tracking event and sends it
     * through the shared Trackers instance.
     */
    private static void trackInviteClick(int invite_uid, String live_id, String show_id) {
        TrackMxInviteMsgClick trackMxInviteMsgClick = new TrackMxInviteMsgClick();
        trackMxInviteMsgClick.invite_uid = invite_uid;
        trackMxInviteMsgClick.live_id = live_id;
        trackMxInviteMsgClick.show_id = show_id;
        Trackers.getInstance().sendTrackData(trackMxInviteMsgClick);
    }
}

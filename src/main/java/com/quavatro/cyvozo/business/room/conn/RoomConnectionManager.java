/*
 * Manages the connection side of one room visit. enterRoom points RoomEventBus at the new live id
 * and builds a manager with the entry data. That manager sends the enter message unless the club
 * room shares the id, subscribes through InkeSaManager, syncs with retries and sets the preference
 * flag, and then becomes the static instance. sendInRoom adds the live id to each outgoing payload
 * and queues it on the manager's SendExecutor, refusing when the flag is false or no manager
 * exists. leaveRoomIfActive unsubscribes, stops RoomChannel, sends the leave message and clears
 * the flag.
 */
package com.quavatro.cyvozo.business.room.conn;

import com.wellara.conn.core.Connection;
import com.wellara.conn.core.uint.UInt16;
import com.wellara.conn.core.uint.UIntFactory;
import com.wellara.conn.extend.send.SendCallback;
import com.wellara.conn.extend.send.SendExecutor;
import com.wellara.conn.extend.send.SendRequest;
import com.quavatro.cyvozo.base.utils.preference.PreferenceHelper;
import com.quavatro.cyvozo.business.audio.club.ClubManager;
import com.quavatro.cyvozo.common.util.UserViewUtils;
import com.quavatro.cyvozo.conn.MessageCmd;
import com.quavatro.cyvozo.conn.RoomChannel;
import com.quavatro.cyvozo.conn.InkeSaManager;
import com.quavatro.cyvozo.conn.session.SessionHolder;
import com.quavatro.cyvozo.logger.AppLogger;
import com.quavatro.cyvozo.mechanism.config.ChannelConfig;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.serviceinfo.ServiceInfoManager;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;

/**
 * 直播间连接管理
 */
public class RoomConnectionManager {

    /**
     * The in-room state is kept in a preference named IS_IN_ROOM rather than in a field, and
     * sendInRoom checks it before every send.
     */
    static PreferenceHelper.BooleanPreference isInRoomFlag =
            PreferenceHelper.ofBoolean("IS_IN_ROOM", false);

    private static RoomConnectionManager instance = null;

    private final SendExecutor sender = new SendExecutor();

    public final String liveId;
    public final String enterFrom;
    public final int fromUid;
    public final int bizId;

    private RoomConnectionManager(String liveId, String enterFrom, int bizId, int fromUid) {
        this.liveId = liveId;
        this.enterFrom = enterFrom;
        this.fromUid = fromUid;
        this.bizId = bizId;
    }

    /**
     * Writes this manager's liveId into the given object and returns that same object, replacing
     * any liveid already there; a JSONException is ignored.
     */
    private JSONObject putLiveId(JSONObject jsonObject) {
        try {
            jsonObject.put("liveid", liveId);
        } catch (JSONException e) {
        }
        return jsonObject;
    }

    static RoomConnectionManager getInstance() {
        return instance;
    }

    public static boolean isInRoom() {
        return isInRoomFlag.get();
    }

    /**
     * The live id is set on RoomEventBus before connecting, so messages for the new room pass its
     * filter from the start. The static instance is replaced only after connectRoom, so while
     * connecting getInstance still returns the previous manager or null.
     */
    public static void enterRoom(String liveId, String enterFrom, int bizId, int fromUid) {
        RoomEventBus.getInstance().setLiveId(liveId);
        RoomConnectionManager instance = new RoomConnectionManager(liveId, enterFrom, bizId, fromUid);
        instance.connectRoom();
        RoomConnectionManager.instance = instance;
    }

    /* private */
    private void connectRoom() {
        if (!liveId.equals(ClubManager.getInstance().getLiveId())) { //与公会房间 liveid 相同时不再发送进房消息
            sendEnterMessage();
        }
        // Subscription and sync run even when the enter message is skipped for the club room.
        InkeSaManager.subscribe(UIntFactory.of(UserManager.getInstance().getUid()), liveId, bizId, 0);
        sendSyncWithRetry(0);
        isInRoomFlag.set(true);
    }

    private void sendSyncWithRetry(int retryCount) {
        // Three attempts at most: retryCount 0, 1 and 2 each call sync, and each failure waits 200
        // ms on the computation scheduler before the next; a third failure ends the chain without
        // logging.
        if (retryCount >= 3) {
            return;
        }
        InkeSaManager.getConn().sync(new Connection.SyncCallback() {

            @Override
            public void onFail(int i, Throwable throwable) {
                Observable.timer(200, TimeUnit.MILLISECONDS).observeOn(rx.schedulers.Schedulers.computation()).subscribe(l -> retry(retryCount, l));
            }

            private void retry(int i, Long aLong) {
                sendSyncWithRetry(i + 1);
            }

            @Override
            public void onSuccess() {
                AppLogger.info("[sa sync] 发送sync消息成功 " + retryCount);
            }
        });
    }

    private void sendEnterMessage() {
        try {
            JSONObject jsonObject = buildEnterParams();
            RoomChannel.getInstance().enter(putLiveId(jsonObject));
        } catch (Exception e) {
            AppLogger.error(e.getMessage());
            SessionHolder.reset();
        }
    }

    private JSONObject buildEnterParams() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("b", UserViewUtils.buildStatJson("", "c.jr"));
            jsonObject.put("rid", liveId);
            jsonObject.put("liveid", liveId);
            jsonObject.put("from", enterFrom);
            AppLogger.debug("enter from c.jr: " + enterFrom);
            // from_uid is sent only for a nonzero fromUid; rid and liveid both carry liveId, and a
            // JSONException leaves the object partly filled.
            if (fromUid != 0) {
                jsonObject.put("from_uid", fromUid);
            }
            jsonObject.put("logid", ServiceInfoManager.getInstance().getLogId());
            jsonObject.put("check_ver", ChannelConfig.getClientVersion());
            jsonObject.put("new_model", 1);
        } catch (JSONException e) {
        }
        return jsonObject;
    }

    public static void leaveRoomIfActive() {
        // Copied to a local so the null check and the call use the same manager; the field is not
        // cleared afterwards, so isInRoom is what stops later sends.
        RoomConnectionManager instance = RoomConnectionManager.instance;
        if (instance != null) {
            instance.doLeaveRoom();
        }
    }

    private void doLeaveRoom() {
        // Unsubscribing and stopping RoomChannel come before the leave message, which goes through
        // this manager's SendExecutor.
        InkeSaManager.unSubscribe(liveId, bizId, 0);
        stopConnection();
        sendLeaveMessage();
        isInRoomFlag.set(false);
    }

    private void sendLeaveMessage() {
        JSONObject jsonObject = buildLeaveParams();
        AppLogger.debug("SendEx", "离开房间消息, cmd: " + MessageCmd.LEAVE_ROOM + ", data: " + jsonObject);
        SendRequest message = SendRequest.create(MessageCmd.LEAVE_ROOM, putLiveId(jsonObject)).callback(new SendCallback() {

            @Override
            public void onFail(int code, Throwable throwable) {
                AppLogger.warn("SendEx c.lr 离开房间消息发送失败, code: " + code + ", cause: " + throwable);
                // Both the failure and the success answer cancel the executor once the leave
                // message is done.
                cancelSend();
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                AppLogger.info("SendEx c.lr 离开房间消息回执: %s", jsonObject);
                cancelSend();
            }
        }).build();
        sender.send(message);
    }
    private void cancelSend() {
        sender.cancel();
    }

    private void stopConnection() {
        RoomChannel.getInstance().stop();
    }

    private JSONObject buildLeaveParams() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("b", UserViewUtils.buildStatJson("", "c.lr"));
        } catch (JSONException e) {
        }
        return jsonObject;
    }

    public static void sendInRoom(UInt16 cmd, JSONObject data) {
        RoomConnectionManager instance = getInstance();
        if (!isInRoom() || instance == null) {
            AppLogger.info("RoomConnectionManager.sendWithCallback() not in room, send fail. cmd: %s", cmd);
            return;
        }
        instance.doSend(cmd, data);
    }

    private void doSend(UInt16 cmd, JSONObject data) {
        // putLiveId runs here and again for the request; both calls write the same liveId into
        // data, changing the caller's object.
        AppLogger.debug("SendEx", "doSend, cmd: " + cmd + ", data: " + putLiveId(data));
        SendRequest request = SendRequest.create(cmd, putLiveId(data))
                .callback(new SendCallback() {
                    @Override
                    public void onFail(int i, Throwable tr) {
                        AppLogger.warn("SendEx", "send fail, code: " + i + ", cause: " + tr);
                    }

                    @Override
                    public void onSuccess(JSONObject json) {
                        AppLogger.debug("SendEx", "success, response: " + json);
                    }
                })
                .build();
        sender.send(request);
    }



}

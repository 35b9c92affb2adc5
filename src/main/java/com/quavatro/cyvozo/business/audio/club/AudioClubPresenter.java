/*
 * Holds the client-side state of an audio club room's mic links: the link list (also indexed by
 * slot), seat models, link mode, own slot and the live room. It tells registered LinkListeners
 * when the link list is replaced. The list is filled either from pushed AudioLinkInfo lists, or by
 * converting LiveLinkModel lists loaded over HTTP in loadLinkState, which then stores seats and
 * fires a DoneCallback. Lookups by user id scan the list in order. Other methods wrap network
 * calls for permission, phone binding, adult verification and room game mode, and report results
 * through EventBus events, UserManager or toasts.
 */
package com.quavatro.cyvozo.business.audio.club;

import android.util.SparseArray;

import com.galleza.android.network.ApiBaseResult;
import com.quavatro.cyvozo.base.ui.toast.ToastManager;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.business.audio.club.entity.LinkSeatModel;
import com.quavatro.cyvozo.business.audio.club.entity.LiveLinkModel;
import com.quavatro.cyvozo.business.audio.club.event.ClubMicStateEvent;
import com.quavatro.cyvozo.business.audio.club.event.ClubMuteEvent;
import com.quavatro.cyvozo.business.audio.club.event.ClubSeatChangeEvent;
import com.quavatro.cyvozo.business.audio.club.model.AudioClubLinkStateModle;
import com.quavatro.cyvozo.business.audio.club.model.ClubPermissionModel;
import com.quavatro.cyvozo.business.audio.club.msg.AudioLinkInfo;
import com.quavatro.cyvozo.business.audio.repo.GameInfoRepo;
import com.quavatro.cyvozo.business.user.account.model.UserInfoCtrl;
import com.quavatro.cyvozo.business.user.entity.UserIsBindPhoneResultModel;
import com.quavatro.cyvozo.common.collect.Optional;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.plugin.model.RoomGameProperty;
import com.quavatro.cyvozo.json.GsonUtils;
import com.quavatro.cyvozo.logger.AppLogger;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.HttpResponse;
import com.quavatro.cyvozo.network.http.response.ModelHttpResponse;
import com.quavatro.cyvozo.user.safety.AdultVerify;

import java.util.ArrayList;
import java.util.List;

public class AudioClubPresenter {

    /**
     * isLinkFull uses its own literal 8, so changing this field does not change that check.
     */
    public static int MAX_LINK_COUNT = 8;

    /**
     * Mode 2 is the one isSpecialMode tests for; setLinkMode also copies the value into
     * AudioClubState.
     */
    private int linkMode;
    private int linkSlot;
    private long linkStartTime;
    /**
     * Index of linkInfos by slt, rebuilt together with it in updateLinkInfos and updateLinkModels;
     * a later entry with the same slot replaces an earlier one.
     */
    private SparseArray<AudioLinkInfo> linkBySlot = new SparseArray<>();
    private List<AudioLinkInfo> linkInfos = new ArrayList<>();
    private List<AudioClubCallbacks.LinkListener> listeners = new ArrayList<>();
    private List<LinkSeatModel> seatModels = new ArrayList<>();
    private LiveModel liveModel;
    /**
     * Volatile, so a write on one thread is seen by reads on another; it is compared in
     * isVersionAcceptable.
     */
    protected volatile long version = 0;

    public long getVersion() {
        return version;
    }

    public void setVersion(long v) {
        version = v;
    }

    /**
     * Accepts equal or newer versions. With 5 stored, 5 and 6 pass and 4 is logged and refused. It
     * does not store the new value, so setVersion must be called separately.
     */
    public boolean isVersionAcceptable(long version) {
        if (version < this.version) {
            AudioLogger.log("AudioClubPresenter", "CurrentVersion = " + this.version + " > version = " + version + " DO NOT NEED PROCESS");
            return false;
        }
        return true;
    }

    public AudioClubPresenter() {
        linkSlot = 0;
    }

    public void setLinkMode(final int mode) {
        this.linkMode = mode;
        AudioClubState.getInstance().setState(this.linkMode);
        // linkMode is already set to mode here, so the event carries the new mode in both fields.
        de.greenrobot.event.EventBus.getDefault().post(new ClubMicStateEvent(this.linkMode, mode));
    }

    public int getLinkMode() {
        return this.linkMode;
    }

    public boolean isSpecialMode() {
        return this.linkMode == 2;
    }

    public void setLinkSlot(int i) {
        this.linkSlot = i;
        this.setMute(UserManager.getInstance().getUid(), i);
        // The event carries the current uid and the new slot, and it is posted even when the user
        // has no link entry.
        de.greenrobot.event.EventBus.getDefault().post(new ClubSeatChangeEvent(UserManager.getInstance().getUid(), i));
    }

    public int getLinkSlot() {
        return this.linkSlot;
    }

    public long getLinkStartTime() {
        return this.linkStartTime;
    }

    public void setLinkStartTime(long time) {
        this.linkStartTime = time;
    }

    /**
     * The callback fires only for a response with data. An HTTP failure only logs, and stream
     * errors go to DefaultSubscriber.
     */
    public void loadLinkState(String liveId, final AudioClubCallbacks.DoneCallback callback) {
        AudioClubNetManager.getClubLinkState(liveId, new HttpCallback() {

            @Override
            public void onSuccess(HttpResponse httpResponse) {
                // Unchecked cast of the raw response; its data type comes from the request.
                onLinkStateLoaded((ModelHttpResponse) httpResponse);
            }

            public void onLinkStateLoaded(ModelHttpResponse<AudioClubLinkStateModle> response) {
                if (response == null || response.getData() == null) {
                    return;
                }

                AudioClubLinkStateModle linkState = response.getData();

                if (linkState != null) {
                    AppLogger.debug("Link - AudioClubPresenter.getLinkStateInfo()" + linkState.mker.size());

                    // Link models are stored first, which replaces linkInfos and notifies
                    // listeners, and seats come next, so both are current when DoneCallback runs.
                    AudioClubPresenter.this.updateLinkModels(linkState.mker);
                    AudioClubPresenter.this.setSeatModels(linkState.seats);

                    if (callback != null) {
                        callback.onDone();
                    }
                }
            }

            @Override
            public void onFail(int errCode, String msg) {
                AudioLogger.log("AudioClubPresenter", "getClubLinkInfo Fail");
            }
        }).subscribe(new DefaultSubscriber("getLinkStateInfo error."));
    }

    public void loadPermission(int linkMode, LiveModel live) {
        // live.id is read directly, so live must not be null.
        AudioClubNetManager.getClubPermission(linkMode, live.id, new HttpCallback() {
            @Override
            public void onSuccess(HttpResponse httpResponse) {
                onPermissionLoaded((ModelHttpResponse) httpResponse);
            }

            public void onPermissionLoaded(ModelHttpResponse<ClubPermissionModel> response) {
                if (response != null && response.getData() != null) {
                    ClubPermissionModel permission = response.getData();
                    AudioClubRole.updatePermission(live, permission);
                    // The permission is written into AudioClubRole before ClubMuteEvent is posted,
                    // so subscribers that read the role on this event see the update.
                    de.greenrobot.event.EventBus.getDefault().post(new ClubMuteEvent());
                }
            }

            @Override
            public void onFail(int errCode, String msg) {
                AudioLogger.log("AudioClubPresenter", "getPermissionInfo Fail");
            }
        }).subscribe(new DefaultSubscriber("getPermissionInfo error."));
    }

    /**
     * Copies the given entries into the existing list and rebuilds the slot index. Listeners are
     * notified even for empty or null input, unlike in updateLinkModels.
     */
    public void updateLinkInfos(List<AudioLinkInfo> list) {
        AppLogger.debug("Link - updateAudioInfoList()");

        this.linkInfos.clear();
        this.linkBySlot.clear();

        if (CollectionUtils.isEmpty(list)) {
            notifyListeners(linkInfos);
            return;
        }

        linkInfos.addAll(list);

        int i = 0;
        while (i < linkInfos.size()) {
            AudioLinkInfo linkInfo = linkInfos.get(i);
            this.linkBySlot.put(linkInfo.slt, linkInfo);
            i++;
        }

        notifyListeners(linkInfos);
    }

    /**
     * Returns the internal list itself, so callers see later updates and their edits change
     * presenter state.
     */
    public List<AudioLinkInfo> getLinkInfos() {
        return linkInfos;
    }

    /**
     * Builds fresh LiveLinkModel objects from the link list. pull_addr is copied into addr here,
     * and pull_cdn and the punish fields are not copied back, so a round trip through
     * updateLinkModels loses them.
     */
    public List<LiveLinkModel> getLinkModels() {
        List<LiveLinkModel> linkModelList = new ArrayList<>();

        if (CollectionUtils.isEmpty(linkInfos)) {
            return linkModelList;
        }

        int i = 0;
        while (i < linkInfos.size()) {
            AudioLinkInfo linkInfo = linkInfos.get(i);
            LiveLinkModel linkMode = new LiveLinkModel();
            linkMode.user = linkInfo.u;
            linkMode.slot = linkInfo.slt;

            linkMode.link_id = linkInfo.link_id;
            linkMode.addr = linkInfo.pull_addr;
            linkMode.location = linkInfo.location;
            linkMode.dis_slt = linkInfo.dis_slt;
            linkMode.mute = linkInfo.mute;
            linkMode.start_time = linkInfo.start_time;
            linkModelList.add(linkMode);
            i++;
        }

        return linkModelList;
    }

    /**
     * For empty or null input, the list and slot index are cleared and the method returns without
     * notifying listeners.
     */
    public void updateLinkModels(List<LiveLinkModel> list) {
        AppLogger.debug("Link - updateLinkModelList()");

        this.linkInfos.clear();
        this.linkBySlot.clear();

        if (CollectionUtils.isEmpty(list)) {
            return;
        }

        for (int i = 0; i < list.size(); i++) {
            LiveLinkModel lm = list.get(i);

            AudioLinkInfo linkInfo = new AudioLinkInfo();
            linkInfo.slt = lm.slot;
            linkInfo.link_id = lm.link_id;
            linkInfo.mute = lm.mute;
            linkInfo.dis_slt = lm.dis_slt;
            linkInfo.location = lm.location;
            linkInfo.u = lm.user;
            linkInfo.start_time = lm.start_time;
            linkInfo.pull_addr = lm.pull_addr;
            linkInfo.pull_cdn = lm.pull_cdn;
            linkInfo.punish_type = lm.punish_type;
            linkInfo.punish_url = lm.punish_url;

            linkInfos.add(linkInfo);
            linkBySlot.put(linkInfo.slt, linkInfo);
        }

        notifyListeners(linkInfos);
    }

    /**
     * Returns the caller's own entry only in mode 2; in other modes it is null even when the user
     * is linked.
     */
    public AudioLinkInfo getSelfLinkInfo() {
        if (!CollectionUtils.isEmpty(this.linkInfos) && this.isSpecialMode()) {
            return findLinkInfo(UserManager.getInstance().getUid());
        }

        return null;
    }

    public void setLiveModel(LiveModel live) {
        this.liveModel = live;
    }

    public LiveModel getLiveModel() {
        return this.liveModel;
    }

    /**
     * Gives an empty string when no live model is set.
     */
    public String getLiveId() {
        return Optional.ofNullable(this.liveModel)
                .map(live -> getModelId(live)).orElse("");
    }

    private static String getModelId(LiveModel model) {
        return model.id;
    }

    /**
     * Same scan as getSlotByUser for the current user; -1 means not linked.
     */
    public int getMySlot() {
        for (AudioLinkInfo linkInfo : this.linkInfos) {
            if (linkInfo.u != null && linkInfo.u.id == UserManager.getInstance().getUid()) {
                return linkInfo.slt;
            }
        }
        return -1;
    }

    /**
     * A null list becomes a new empty list, so listeners never receive null; otherwise the given
     * list itself is passed.
     */
    private void notifyListeners(List<AudioLinkInfo> infos) {
        List<AudioLinkInfo> list = new ArrayList<>();

        if (infos != null) {
            list = infos;
        }

        int i = 0;
        while (i < listeners.size()) {
            listeners.get(i).onLinksUpdated(list);
            i++;
        }
    }

    /**
     * Removing and then adding moves an existing listener to the end, so each listener is held
     * once and is notified after the others.
     */
    public void addListener(AudioClubCallbacks.LinkListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }

        listeners.add(listener);
    }

    public void removeListener(AudioClubCallbacks.LinkListener listener) {
        listeners.remove(listener);
    }

    /**
     * Clears listeners too, so callers must register again after a reset; linkMode, linkSlot,
     * linkStartTime, version and liveModel keep their values.
     */
    public void reset() {
        listeners.clear();
        linkInfos.clear();
        linkBySlot.clear();
        seatModels.clear();
    }

    public boolean isUserLinked(int userid) {
        return this.findLinkInfo(userid) != null;
    }

    /**
     * A user with no link entry counts as muted; a linked user counts as muted only when mute is
     * exactly 1.
     */
    public boolean isUserMuted(int uid) {
        AudioLinkInfo info = this.findLinkInfo(uid);
        return info != null ? info.mute == 1 : true;
    }

    /**
     * Does nothing when the user has no link entry.
     */
    public void setMute(int uid, int mute) {
        AudioLinkInfo info = this.findLinkInfo(uid);
        if (info != null) {
            info.mute = mute;
        }
    }

    /**
     * Entries with a null user are skipped, and the first entry matching the uid wins.
     */
    private AudioLinkInfo findLinkInfo(int uid) {
        if (CollectionUtils.isEmpty(linkInfos)) {
            return null;
        }

        int len = linkInfos.size();
        for (int i = 0; i < len; ++i) {
            AudioLinkInfo info = linkInfos.get(i);
            if (info.u != null && info.u.id == uid) {
                return info;
            }
        }

        return null;
    }

    public int getSlotByUser(int uid) {
        if (CollectionUtils.isEmpty(linkInfos)) {
            return -1;
        }

        int len = linkInfos.size();
        for (int i = 0; i < len; ++i) {
            AudioLinkInfo info = linkInfos.get(i);
            if (info.u != null && info.u.id == uid) {
                return info.slt;
            }
        }

        return -1;
    }

    public int getDisSlotByUser(int uid) {
        if (CollectionUtils.isEmpty(linkInfos)) {
            return -1;
        }

        int len = linkInfos.size();
        for (int i = 0; i < len; ++i) {
            AudioLinkInfo info = linkInfos.get(i);
            if (info.u != null && info.u.id == uid) {
                return info.dis_slt;
            }
        }

        return -1;
    }

    /**
     * Fewer than 8 entries is not full. Exactly 8 is full only when no entry has dis_slt 0. More
     * than 8 is always full. For example, 8 entries with dis_slt 1 to 8 give true, but if one of
     * them has dis_slt 0 the result is false.
     */
    public boolean isLinkFull() {
        if (CollectionUtils.isEmpty(linkInfos)) {
            return false;
        }

        if (linkInfos.size() < 8) {
            return false;
        }

        if (linkInfos.size() == 8) {
            for (int i = 0; i < linkInfos.size(); ++i) {
                if (linkInfos.get(i).dis_slt == 0) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Returns on the first matching seat; a null or empty seat list gives false. Each seat checked
     * costs one scan of linkInfos in hasDisSlot.
     */
    public boolean hasSelfSeat() {
        // an own seat that no linked user currently sits on
        if (seatModels != null && !seatModels.isEmpty()) {
            for (LinkSeatModel seatModel : seatModels) {
                if (!hasDisSlot(seatModel.dis_slt)) {
                    if (seatModel.self == LinkSeatModel.LINK_STATUS_AUTO) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Entries with a null user are ignored, so such an entry does not mark its dis_slt as taken.
     */
    public boolean hasDisSlot(int disSlot) {
        if (CollectionUtils.isEmpty(linkInfos)) {
            return false;
        }

        int len = linkInfos.size();
        for (int i = 0; i < len; ++i) {
            AudioLinkInfo info = linkInfos.get(i);
            if (info.u != null && info.dis_slt == disSlot) {
                return true;
            }
        }

        return false;
    }

    public boolean isLinkEmpty() {
        return CollectionUtils.isEmpty(linkInfos);
    }

    /**
     * Refills the existing list, so a reference obtained from getSeatModels stays valid and sees
     * the new seats.
     */
    public void setSeatModels(List<LinkSeatModel> seats) {
        seatModels.clear();
        if (!CollectionUtils.isEmpty(seats)) {
            seatModels.addAll(seats);
        }
    }

    public List<LinkSeatModel> getSeatModels() {
        return this.seatModels;
    }

    /**
     * Matches on dis_slt, not list index. It returns 0 when there are no seats or no match, which
     * looks the same as a matching seat whose self is 0.
     */
    public int getSeatSelf(int position) {
        if (CollectionUtils.isEmpty(seatModels)) {
            return 0;
        }

        int count = seatModels.size();
        for (int i = 0; i < count; ++i) {
            LinkSeatModel model = seatModels.get(i);
            if (model != null && model.dis_slt == position) {
                return model.self;
            }
        }

        return 0;
    }

    /**
     * The result lands asynchronously in UserManager.hasPhone and nothing is returned or called
     * back, so callers must read hasPhone later.
     */
    public void checkBindPhone() {
        UserInfoCtrl.getIsBindPhone().subscribe(
                response -> onBindPhoneResult(response),
                throwable -> logBindPhoneError(throwable)
        );
    }

    private static void onBindPhoneResult(ModelHttpResponse response) {
        if (response != null && response.getData() != null) {
            AppLogger.info("getIsBindPhone: bind=" + ((UserIsBindPhoneResultModel) response.getData()).bind);
            UserManager.getInstance().hasPhone = ((UserIsBindPhoneResultModel) response.getData()).bind;
        }
    }

    private static void logBindPhoneError(Throwable throwable) {
        AppLogger.error(throwable.getMessage());
    }

    /**
     * Stream errors only log at debug level; a response without data does nothing.
     */
    public void requestVerify(int type, AudioClubCallbacks.VerifyCallback callback) {
        AudioClubNetManager.getAdultVerify(type)
                .subscribe(new rx.functions.Action1() {
                    @Override
                    public void call(Object o) {
                        onVerifyLoaded((ModelHttpResponse) o);
                    }

                    public void onVerifyLoaded(ModelHttpResponse<AdultVerify> response) {
                        if (response != null && response.getData() != null) {
                            AppLogger.debug("requestVerify response %b", response.getData().isSuccess());

                            if (response.getData().isSuccess()) {
                                int verify = response.getData().getVerify();
                                if (callback != null) {
                                    callback.onVerified(verify);
                                }
                            } else {
                                AppLogger.debug("requestVerify response fail");
                                ToastUtils.show(response.getData().error_msg);
                            }
                        }
                    }
                }, throwable -> logVerifyError(throwable));
    }

    private static void logVerifyError(Throwable throwable) {
        AppLogger.debug("requestVerify throwable %s", throwable.toString());
    }

    public void changeRoomMode(String roomId, int mode, List<RoomGameProperty> properties) {
        // A null property list is sent as an empty string rather than as JSON.
        String json = properties == null ? "" : GsonUtils.toJson(properties);

        GameInfoRepo.INSTANCE.updateGameInfoWithType(roomId, mode, json)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(
                        result -> onChangeModeResult(result),
                        throwable -> onChangeModeError(throwable));
    }

    private static void onChangeModeResult(ApiBaseResult result) throws Exception {
        if (result == null) return;
        AppLogger.info("changeRoomMode result: " + result.success());
    }

    private static void onChangeModeError(Throwable throwable) throws Exception {
        // Every error, of any kind, shows the same poor-network toast.
        ToastManager.getInstance().showToast("网络较差，请稍后再试");
        AppLogger.debug("changeRoomMode throwable %s", throwable.toString());
    }

    /**
     * Unlike changeRoomMode, this sends no mode, does not switch threads and does not subscribe;
     * the Observable is returned for the caller to schedule and handle.
     */
    public io.reactivex.Observable<ApiBaseResult> buildChangeRoomMode(String roomId, List<RoomGameProperty> properties) {
        String json = properties == null ? "" : GsonUtils.toJson(properties);
        return GameInfoRepo.INSTANCE.updateGameInfo(roomId, json);
    }
}

/*
 * Plays the audio of each other linked user through its own player and keeps each player paired
 * with its LinkInfo in a list. addNewLinks turns incoming AudioLinkInfo entries into LinkInfo
 * objects and hands the new ones to startLinkPlayer. startLinkPlayer replaces any existing player
 * for the same user and starts polling. While polling runs, the voice power of each playing player
 * is reported to the listener every 500 ms on the main thread. updateDisSlt copies display slot
 * and mute onto existing entries and drops the entries a key diff marks as stale, subject to a
 * version check. The link mode and sid set beforehand decide which URL and player constructor a
 * new player gets, switchAllUrls moves existing players between the two, and reset releases
 * everything.
 */
package com.quavatro.cyvozo.business.audio.club;

import android.text.TextUtils;

import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.business.audio.club.entity.LinkInfo;
import com.quavatro.cyvozo.business.audio.club.listener.AudioLinkListener;
import com.quavatro.cyvozo.business.audio.club.msg.AudioLinkInfo;
import com.quavatro.cyvozo.common.collect.FluentIterable;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.json.SafeJsonUtils;
import com.quavatro.cyvozo.logger.AppLogger;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import android.util.Log;
import com.quavatro.meelivevideo.VideoEvent;
import com.quavatro.meelivevideo.VideoPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;

public class AudioLinkController implements VideoEvent.EventListener {
    /**
     * When true, new players use pull_addr if it is non-null and are tied to mSid; when false they
     * use the URL built by LinkUrlConfig and a constructor taking slot + 1.
     */
    private boolean mIsLinkMode = false;
    /**
     * Stays -1 until setSid is called, and reset puts it back to -1.
     */
    private int mSid = -1;
    /**
     * Last version stored by updateDisSlt; a version of -99 is never stored.
     */
    private long version = 0;
    private AudioLinkListener listener;

    /**
     * Holds at most one entry per user added through startLinkPlayer, because it removes the
     * existing entry for that user id before adding the new one.
     */
    private List<BindInfo> mBindInfoList = new ArrayList<>(4);

    /**
     * Non-null while polling; startPolling does nothing while this subscription is still active.
     */
    private Subscription poll;

    public AudioLinkController() {
    }

    public void setListener(AudioLinkListener listener) {
        this.listener = listener;
    }

    public void setLinkMode(boolean isLinkMode) {
        this.mIsLinkMode = isLinkMode;
    }

    public void setSid(int sid) {
        this.mSid = sid;
    }

    /**
     * The field is nulled as well, so the next startPolling call builds a fresh subscription.
     */
    private void stopPolling() {
        if (poll != null && !poll.isUnsubscribed()) {
            poll.unsubscribe();
        }
        poll = null;
    }


    private void startPolling() {
        if (poll != null && !poll.isUnsubscribed()) {
            return;
        }
        // The interval's first tick comes at once, then one every 500 ms. Ticks are dropped when
        // the main thread falls behind, and listener callbacks and player queries run on the main
        // thread.
        poll = Observable.interval(0L, 500L, TimeUnit.MILLISECONDS).onBackpressureDrop().observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe((rx.Subscriber) new rx.Subscriber<Long>() {
            @Override
            public void onCompleted() {
            }

            // Errors are only logged; the subscription then ends, so poll is left unsubscribed and
            // the next startPolling call creates a new one.
            @Override
            public void onError(Throwable e) {
                if (e != null) {
                    Log.e("wen呼吸灯", e.getClass().getName());
                    e.printStackTrace();
                }
            }

            @Override
            public void onNext(Long time) {
                reportVoicePower();
            }
        });
    }

    /**
     * Sends one fresh AudioLinkInfo per playing player, carrying that link's user and slot plus
     * the player's current voice power. Entries without a player or linkInfo are skipped, and
     * nothing is sent while no listener is set.
     */
    private void reportVoicePower() {
        if (listener == null) {
            return;
        }
        if (mBindInfoList.isEmpty()) {
            return;
        }
        for (int i = 0, size = mBindInfoList.size(); i < size; i++) {
            BindInfo bindInfo = mBindInfoList.get(i);
            if (bindInfo == null ||
                    bindInfo.player == null) {
                continue;
            }
            if (!bindInfo.player.isPlaying() ||
                    bindInfo.linkInfo == null) {
                continue;
            }
            int voiceValue = bindInfo.player.getVoicePower();
            AudioLinkInfo linkInfo = new AudioLinkInfo();
            linkInfo.u = bindInfo.linkInfo.linkUserModel;
            linkInfo.slt = bindInfo.linkInfo.slot;
            listener.onLinkStatusChanged(linkInfo, voiceValue);
        }

    }


    /**
     * 设置拉流地址，如果有旧的就替换
     */
    @SuppressWarnings("unchecked")
    public boolean startLinkPlayer(final LinkInfo linkInfo) {
        // Returns false, with the list untouched, for null info, user id 0 or an empty streamUrl.
        // Returns true only after a new player has been started and added.
        if (linkInfo == null) {
            return false;
        }
        if (linkInfo.getLinkUserId() == 0) {
            return false;
        }

        if (StringUtils.isEmpty(linkInfo.streamUrl)) {
            return false;
        }

        // An existing entry for the user counts as a duplicate when the compared address matches:
        // pull_addr when the local user is linked, streamUrl otherwise. Because TextUtils.equals
        // treats two nulls as equal, two null pull_addr values also return false and the old
        // player keeps playing.
        BindInfo tempInfo = findByUserId(linkInfo.getLinkUserId());
        if (tempInfo != null) {
            if (ClubManager.getInstance().isSelfLinked()) {
                if (TextUtils.equals(linkInfo.pull_addr, tempInfo.linkInfo.pull_addr)) {//都是拉流地址为空或者已经有了，滚蛋吧
                    // The built URL here only goes into the log message.
                    String sreamTemp = LinkUrlConfig.buildUrl(tempInfo.linkInfo.slot, tempInfo.linkInfo.getLinkUserId(), linkInfo.streamUrl);
                    AppLogger.debug("alanzz 准备添加拉流地址 已经有一个一模一样的：sid=%s, mIsLinkMode=%s, linkInfo=%s, streamUrl=%s", mSid, mIsLinkMode, SafeJsonUtils.toJson(linkInfo), sreamTemp);
                    return false;
                }
            } else {
                if (TextUtils.equals(linkInfo.streamUrl, tempInfo.linkInfo.streamUrl)) {//都是拉流地址为空或者已经有了，滚蛋吧
                    String sreamTemp = LinkUrlConfig.buildUrl(tempInfo.linkInfo.slot, tempInfo.linkInfo.getLinkUserId(), linkInfo.streamUrl);
                    AppLogger.debug("alanzz 准备添加拉流地址 已经有一个一模一样的：sid=%s, mIsLinkMode=%s, linkInfo=%s, streamUrl=%s", mSid, mIsLinkMode, SafeJsonUtils.toJson(linkInfo), sreamTemp);
                    return false;
                }
            }
        }

        //需要更新 旧的的拉流地址
        if (tempInfo != null) {

            if (tempInfo.linkInfo != null) {
                AppLogger.debug("alanzz 需要干掉的 " + SafeJsonUtils.toJson(tempInfo.linkInfo));
            }

            // The old player is stopped and released before its entry leaves the list, so two
            // players for one user never play at once.
            if (tempInfo.player != null) {
                if (tempInfo.player.isPlaying()) {
                    tempInfo.player.stop();
                }
                tempInfo.player.release();
                tempInfo.player = null;
            }
            if (!CollectionUtils.isEmpty(mBindInfoList)) {
                AppLogger.debug("alanzz 干掉前的bindInfoList-size:" + mBindInfoList.size());

                mBindInfoList.remove(tempInfo);
                AppLogger.debug("alanzz 干掉后的bindInfoList-size:" + mBindInfoList.size());
            }
        }

        BindInfo bindInfo = new BindInfo();
        bindInfo.linkInfo = linkInfo;


        // The URL is built from slot, user id and streamUrl. In link mode it is used only when
        // pull_addr is null.
        String streamUrl = LinkUrlConfig.buildUrl(bindInfo.linkInfo.slot, bindInfo.linkInfo.getLinkUserId(), linkInfo.streamUrl);

        if (mIsLinkMode) {

            // For example, pull_addr "a" plays "a", while a null pull_addr falls back to the built
            // URL; the sid is set before start.
            String linkStream = bindInfo.linkInfo.pull_addr != null ? bindInfo.linkInfo.pull_addr : streamUrl;
            AppLogger.info("alanzz 拉流地址(在麦上) linkMode videoPlayer.setStreamUrl:" + linkStream);
            bindInfo.player = new VideoPlayer(ContextUtils.getAppContext());
            bindInfo.player.setAudioSID(mSid);
            bindInfo.player.setEventListener(this);
            bindInfo.player.setStreamUrl(linkStream, false);
            bindInfo.player.start();
            setPlayerVolume(bindInfo.player, ClubManager.getInstance().getLinkVolume());//刷新声音
        } else {
            // Not in link mode: slot 2 gives a player built with 3 and 1L and no sid, and it
            // always plays the built URL.
            bindInfo.player = new VideoPlayer(ContextUtils.getAppContext(), bindInfo.linkInfo.slot + 1, 1L);

            bindInfo.player.setStreamUrl(streamUrl, false);
            bindInfo.player.setEventListener(this);
            bindInfo.player.start();
            setPlayerVolume(bindInfo.player, ClubManager.getInstance().getLinkVolume());//刷新声音
            AppLogger.info("alanzz 拉流地址(不在麦上) videoPlayer.setStreamUrl:" + streamUrl);
        }

        // The entry is added after its player starts; startPolling is a no-op if polling is
        // already active.
        mBindInfoList.add(bindInfo);
        startPolling();

        return true;
    }

    //设置音量
    private void setPlayerVolume(VideoPlayer player, float value) {
        if (player != null) {
            player.setVolume(value);
            AppLogger.verbose("videoPlayer:" + player.getStreamURL() + "--setVolume:" + value);
        }
    }

    /**
     * Linear scan that returns the first entry with a matching user id, skips entries whose
     * linkInfo is null and returns null when nothing matches.
     */
    private BindInfo findByUserId(final int userId) {
        if (mBindInfoList.size() == 0) {
            AppLogger.verbose("AudioLRC::findByUserId() bindInfoList empty, userId=%s", userId);
            return null;
        }
        for (int i = 0; i < mBindInfoList.size(); i++) {
            BindInfo bindInfo = mBindInfoList.get(i);
            if (bindInfo.linkInfo == null) continue;
            if (bindInfo.linkInfo.getLinkUserId() == userId) {
                return bindInfo;
            }
        }
        return null;
    }


    /**
     * Polling stops first, so no report runs against players being released. Mode, sid and
     * listener are reset, so setListener, setLinkMode and setSid must be called again before
     * reuse.
     */
    public void reset() {
        stopPolling();
        BindInfo bindInfo;
        if (mBindInfoList.size() > 0) {
            for (int i = 0; i < mBindInfoList.size(); i++) {
                bindInfo = mBindInfoList.get(i);
                bindInfo.linkInfo = null;
                if (bindInfo.player != null) {
                    if (bindInfo.player.isPlaying()) {
                        bindInfo.player.stop();
                    }
                    bindInfo.player.release();
                    bindInfo.player = null;
                }
            }
            mBindInfoList.clear();
        }

        mIsLinkMode = false;
        mSid = -1;
        listener = null;

    }

    /**
     * A null or empty list releases every player, clears the list and stores the version unless it
     * is -99. Otherwise dis_slt and mute are copied onto matching users, and stale entries are
     * removed only if the stored version is at most the new one or the new one is -99. Example:
     * with a stored 7 and an incoming 5, the fields update, nothing is removed, and 5 is then
     * stored.
     */
    @SuppressWarnings("unchecked")
    public void updateDisSlt(List<AudioLinkInfo> linkList, long version) {
        LinkKeyDiffer helper = new LinkKeyDiffer();
        Set<LinkKeyDiffer.LinkKey> removes = null;
        if (CollectionUtils.isEmpty(linkList) && mBindInfoList != null) {
            for (BindInfo bindInfo : mBindInfoList) {
                if (bindInfo.player != null) {
                    if (bindInfo.player.isPlaying()) {
                        bindInfo.player.stop();
                    }
                    bindInfo.player.release();
                    bindInfo.player = null;
                }
                bindInfo.linkInfo = null;

            }
            mBindInfoList.clear();

            if (version != -99) {
                this.version = version;
            }
            return;
        }

        if (linkList != null && mBindInfoList != null) {
            // The diff is taken before the field copy; removeStaleLink releases each key's payload
            // afterwards.
            removes = helper.diffKeys(linkList, mBindInfoList);
            for (AudioLinkInfo link : linkList) {
                for (int i = 0; i < mBindInfoList.size(); i++) {
                    BindInfo bindInfo = mBindInfoList.get(i);
                    if (bindInfo.linkInfo.linkUserModel.id == link.u.id) {
                        bindInfo.linkInfo.dis_slt = link.dis_slt;
                        bindInfo.linkInfo.mute = link.mute;
                    }
                }
            }
        }
        if (removes != null && removes.size() > 0) {
            if (this.version <= version || version == -99) {
                FluentIterable.from(removes).forEach((rx.functions.Action1<LinkKeyDiffer.LinkKey>) linkKey -> removeStaleLink(linkKey));
            }
        }
        if (version != -99) {
            this.version = version;
        } else {
            AppLogger.error("AudioLinkReceiverController.updateClubAudioLinkDisSlt version==-99 ");
        }
    }


    /**
     * Keys whose payload is not a BindInfo are ignored. The loop runs over the removes set, not
     * the list, so removing from mBindInfoList here does not disturb the iteration.
     */
    private void removeStaleLink(LinkKeyDiffer.LinkKey stale) {
        if (stale.payload instanceof BindInfo) {
            BindInfo bindInfo = (BindInfo) stale.payload;
            if (bindInfo.player != null) {
                if (bindInfo.player.isPlaying()) {
                    bindInfo.player.stop();
                }
                bindInfo.player.release();

                bindInfo.player = null;
            }
            bindInfo.linkInfo = null;
            mBindInfoList.remove(bindInfo);
        }

    }

    /**
     * Reuses each existing player and switches its URL by the same rule startLinkPlayer uses:
     * pull_addr when linkMode is set and pull_addr is non-null, otherwise the built URL.
     */
    public void switchAllUrls(boolean linkMode) {
        if (mBindInfoList.isEmpty()) {
            return;
        }

        AppLogger.info("alanzz 拉流地址 switchUrl--start:isSender=" + linkMode);
        AppLogger.verbose("AudioLinkReceiverController---switchUrl--start");
        for (BindInfo bindInfo : mBindInfoList) {
            if (bindInfo == null ||
                    bindInfo.player == null ||
                    bindInfo.linkInfo == null) {
                continue;
            }
            VideoPlayer player = bindInfo.player;
            LinkInfo linkInfo = bindInfo.linkInfo;
            String cdnUrl = LinkUrlConfig.buildUrl(linkInfo.slot, linkInfo.getLinkUserId(), linkInfo.streamUrl);
            switchPlayerUrl(player, linkMode && linkInfo.pull_addr != null ? linkInfo.pull_addr : cdnUrl, linkMode, bindInfo.linkInfo.slot);
        }
    }

    /**
     * The sender branch matches the link-mode player (channel 0, mSid); the other branch matches
     * the slot + 1, 1L constructor with sid -1. Volume is applied again after each switch.
     */
    private void switchPlayerUrl(VideoPlayer player, String streamUrl, boolean isSender, int slot) {
        AppLogger.verbose("slot=%s, isSender=%s, streamUrl=%s", slot, isSender, streamUrl);
        AppLogger.info("alanzz 拉流地址 上下麦 switchUrl:slot=%s, isSender=%s, streamUrl=%s", slot, isSender, streamUrl);
        if (isSender) {
            player.switchUrl(streamUrl, 0, 0L, mSid);
        } else {
            player.switchUrl(streamUrl, slot + 1, 1L, -1);
        }
        setPlayerVolume(player, ClubManager.getInstance().getLinkVolume());//刷新声音
    }

    /**
     * New links are collected first and started afterwards, so startLinkPlayer never changes
     * mBindInfoList while this loop iterates it. A link counts as present when the user matches
     * and pull_addr matches (local user linked) or pull_cdn equals the stored streamUrl.
     */
    public void addNewLinks(List<AudioLinkInfo> linkList, LiveModel liveModel) {
        if (linkList == null) {
            return;
        }
        List<LinkInfo> temp = new ArrayList<>();
        for (AudioLinkInfo aulink : linkList) {
            boolean contains = false;
            for (BindInfo link : mBindInfoList) {
                if (aulink.u.id == link.linkInfo.linkUserModel.id) {

                    if (ClubManager.getInstance().isSelfLinked()) {
                        if (TextUtils.equals(aulink.pull_addr, link.linkInfo.pull_addr)) {
                            contains = true;
                            break;
                        }
                    } else {
                        if (TextUtils.equals(aulink.pull_cdn, link.linkInfo.streamUrl)) {
                            contains = true;
                            break;
                        }
                    }
                }
            }
            if (!contains) {
                // The local user's own entry is skipped, so no player is created for it.
                if (aulink.u.id == UserManager.getInstance().getUid()) {//自己忽略掉
                    continue;
                }
                LinkInfo link = new LinkInfo();
                // The host is the entry whose dis_slt is 0.
                link.isHost = aulink.dis_slt == 0;
                link.linkUserModel = aulink.u;
                link.streamUrl = aulink.pull_cdn;
                link.pull_addr = aulink.pull_addr;
                link.slot = aulink.slt;
                link.dis_slt = aulink.dis_slt;
                link.location = aulink.location;
                link.liveModel = liveModel;
                temp.add(link);
            }
        }
        for (LinkInfo linkTemp : temp) {
            startLinkPlayer(linkTemp);
        }
    }

    /**
     * Registered on every player, but events are ignored.
     */
    @Override
    public void onVideoEvent(int event) {

    }


    /**
     * Pairs a player with the link it plays; both are nulled on release, which is why readers
     * check each for null.
     */
    static class BindInfo {
        VideoPlayer player;
        LinkInfo linkInfo;
    }

    /**
     * Applies the volume only to playing players that have a linkInfo. It does nothing while no
     * listener is set, and exceptions are logged and not rethrown.
     */
    public void setAudioVolume(float volume) {
        try {

            if (listener == null) {
                return;
            }
            if (mBindInfoList.isEmpty()) {
                return;
            }
            for (int i = 0, size = mBindInfoList.size(); i < size; i++) {
                BindInfo bindInfo = mBindInfoList.get(i);
                if (bindInfo == null ||
                        bindInfo.player == null ||
                        bindInfo.linkInfo == null) {
                    continue;
                }
                if (!bindInfo.player.isPlaying()) {
                    continue;
                }
                setPlayerVolume(bindInfo.player, volume);
            }
        } catch (Exception e) {
            AppLogger.error("setAudioVolume:" + e.getMessage());
        }
    }
}

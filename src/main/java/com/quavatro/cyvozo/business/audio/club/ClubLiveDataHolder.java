/*
 * Process-wide singleton, created lazily through a nested holder class. It publishes the current
 * club session info as LiveData and mirrors each post as a RedPacketInfoEvent on a second
 * LiveData. updateEvent stages locked and position, and the next postEvent carries them over. If
 * the last posted entry has the same subtitle, updateEvent also changes that entry in place and
 * reposts it. postValue lets callers post from any thread.
 */
package com.quavatro.cyvozo.business.audio.club;

import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;

import com.quavatro.cyvozo.business.audio.club.event.ClubSessionInfo;
import com.quavatro.cyvozo.business.audio.club.event.RedPacketInfoEvent;

/**
 * LiveData holder.
 */
public class ClubLiveDataHolder {

    private MutableLiveData<ClubSessionInfo> liveData;
    private ClubSessionInfo lastEvent;
    /**
     * The entry most recently passed to post, or null. updateEvent mutates and reposts it, so
     * observers can receive the same object again.
     */
    private ClubSessionInfo latestPosted;
    private final MutableLiveData<RedPacketInfoEvent> redPacketInfo = new MutableLiveData<>();

    private ClubLiveDataHolder() {
        liveData = new MutableLiveData<>();
        lastEvent = null;
    }

    private static class InstanceHolder {
        private final static ClubLiveDataHolder instance = new ClubLiveDataHolder();
    }

    public static ClubLiveDataHolder getInstance() {
        return InstanceHolder.instance;
    }


    public void postEvent(String title, String desc, String cover, long startTime, int miSize) {
        // A size of zero or less clears both LiveData values instead of posting.
        if (miSize <= 0) {
            post(null);
            return;
        }
        ClubSessionInfo newEvent = new ClubSessionInfo();
        newEvent.title = title;
        newEvent.subtitle = desc;
        newEvent.cover = cover;
        newEvent.startTime = startTime;
        newEvent.micIndex = miSize;
        // 同一场次时沿用之前暂存的状态
        if (lastEvent != null) {
            if (TextUtils.equals(lastEvent.subtitle, desc) && TextUtils.equals(lastEvent.title, title)) {
                newEvent.locked = lastEvent.locked;
                newEvent.position = lastEvent.position;
            }
        }
        // Staged values serve one postEvent only; they are dropped whether or not they matched.
        lastEvent = null;
        post(newEvent);
    }

    public void updateEvent(String title, String desc, boolean locked, int position) {
        lastEvent = null;
        lastEvent = new ClubSessionInfo();
        lastEvent.title = title;
        lastEvent.subtitle = desc;
        lastEvent.locked = locked;
        lastEvent.position = position;
        if (latestPosted != null && TextUtils.equals(latestPosted.subtitle, lastEvent.subtitle)) {
            final ClubSessionInfo info = latestPosted;
            info.subtitle = desc;
            info.locked = locked;
            info.position = position;
            post(info);
        }
    }

    /**
     * The red packets of the room: title is the live id, subtitle the packet id, cover the sender's portrait,
     * startTime the open time, micIndex the count, locked "opened by me" and position my place among the takers.
     */
    private void post(ClubSessionInfo info) {
        // Null is posted to both LiveData values as is, without building an event.
        latestPosted = info;
        liveData.postValue(info);
        redPacketInfo.postValue(info == null ? null : new RedPacketInfoEvent(info.title, info.micIndex, info.subtitle,
                info.cover, info.startTime, info.locked, info.position));
    }

    public MutableLiveData<ClubSessionInfo> getLiveData() {
        return liveData;
    }

    public void clear() {
        lastEvent = null;
        post(null);
    }

    /**
     * The red packets of the current room; the room's red-packet notice observes it.
     */
    public MutableLiveData<RedPacketInfoEvent> getRedPacketInfo() {
        return redPacketInfo;
    }
}

/*
 * Drives playlist playback from event-bus events. A toggle event clears the selected flag of the
 * current item, and a refresh event picks the next item according to the play mode kept in
 * PlaylistManager. Every play goes through playTrack, which reports the previous item's listening
 * time, stamps a new start time, sends source-1 items through the collected-model lookup in
 * playLocal and other items straight to their file path, then stores the new current item and
 * posts a PlaylistStateEvent. The index, mode, current item and reporting flags all live in the
 * PlaylistManager singleton, and the controller holds no state of its own. register must run
 * before any events are delivered, and unregister stops delivery.
 */
package com.quavatro.cyvozo.business.audio.playlist.controller;

import android.text.TextUtils;

import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.business.audio.RadioMusicTracker;
import com.quavatro.cyvozo.business.audio.club.ClubManager;
import com.quavatro.cyvozo.business.audio.playlist.data.PlaylistItem;
import com.quavatro.cyvozo.business.audio.playlist.data.PlaylistManager;
import com.quavatro.cyvozo.business.audio.playlist.data.PlaylistStateEvent;
import com.quavatro.cyvozo.business.audio.playlist.event.PlaylistRefreshEvent;
import com.quavatro.cyvozo.business.audio.playlist.event.PlaylistToggleEvent;
import com.quavatro.cyvozo.business.room.acco.AccoFileUtil;
import com.quavatro.cyvozo.business.room.acco.model.manager.AccoLocalStore;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.entity.acco.AccoModel;
import com.quavatro.cyvozo.seven.SecretChecker;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class PlaylistController {

    /**
     * Single shared controller, created on the first getInstance call.
     */
    private static PlaylistController instance;

    /**
     * Double-checked locking: the outer null test skips the lock once the instance exists, and the
     * inner test stops two threads that both saw null from each building an instance.
     */
    public static PlaylistController getInstance() {
        if (instance == null) {
            synchronized (PlaylistController.class) {
                if (instance == null) {
                    instance = new PlaylistController();
                }
            }
        }
        return instance;
    }

    private PlaylistController() {
    }


    /**
     * The isRegistered guard matters because greenrobot EventBus throws when the same subscriber
     * registers twice, so calling register repeatedly is harmless.
     */
    public void register() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public void unregister() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }


    /**
     * Acts only when enabled is true. It marks the current item unselected and stores that same
     * object back as current. The forced flag is not read here.
     */
    public void onEventMainThread(PlaylistToggleEvent event) {
        if (event == null) {
            return;
        }
        if (!event.enabled) {
            return;
        }
        PlaylistItem current = PlaylistManager.getInstance().getCurrent();
        if (current != null) {
            current.selected = false;
            PlaylistManager.getInstance().setCurrent(current);
        }
    }

    /**
     * Delivered on the main thread when playback should advance. Mode 1 replays the current item,
     * mode 0 steps to the next index and mode 2 picks a random index. Any other mode value does
     * nothing.
     */
    public void onEventMainThread(PlaylistRefreshEvent event) {
        if (event == null) {
            return;
        }
        int playMode = PlaylistManager.getInstance().getPlayMode();
        switch (playMode) {
            case 1://单曲循环
                PlaylistItem current = PlaylistManager.getInstance().getCurrent();
                playTrack(current);
                break;
            case 0://顺序播放
                playNext();
                break;
            case 2://随机播放
                playRandom();
                break;
        }
    }

    /**
     * Advances with wrap-around. With 4 items and current index 3, the index becomes 4, fails the
     * size check and resets to 0, so item 0 plays. The index is saved only after playTrack and
     * updateSelection have run.
     */
    private void playNext() {
        int currentIndex = PlaylistManager.getInstance().getCurrentIndex();
        ArrayList<PlaylistItem> items = PlaylistManager.getInstance().getItems();
        currentIndex++;//index向后一位
        if (currentIndex >= items.size()) {
            currentIndex = 0;
        }
        PlaylistItem item = items.get(currentIndex);
        //播放
        playTrack(item);
        //更新选择状态
        updateSelection(item);
        //保存index
        PlaylistManager.getInstance().setCurrentIndex(currentIndex);
    }

    /**
     * Selection follows PlaylistItem.equals: every element equal to item is marked selected and
     * every other element is cleared, so at most the matching entries stay highlighted.
     */
    private void updateSelection(PlaylistItem item) {
        //更新选择状态
        ArrayList<PlaylistItem> items = PlaylistManager.getInstance().getItems();
        for (PlaylistItem i : items) {
            if (item.equals(i)) {
                i.selected = true;
            } else {
                i.selected = false;
            }
        }
    }

    /**
     * The order of steps matters. The previous current item is read and its duration reported
     * before setStartTime overwrites the start, and setCurrent runs only after playback is
     * started. As a result, the current.equals(item) passed to playPath compares against the
     * previous item.
     */
    private void playTrack(PlaylistItem item) {

        boolean reported = PlaylistManager.getInstance().isReported();
        PlaylistItem current = PlaylistManager.getInstance().getCurrent();
        if (reported) {
            long startTime = PlaylistManager.getInstance().getStartTime();
            // Whole seconds since the stored start. A start of 1,000,000 ms and a now of 1,185,500
            // ms give 185,500 / 1000 = 185.
            int duration = (int) ((System.currentTimeMillis() - startTime) / 1000);//时长
            RadioMusicTracker.trackMusicPlay(current, RoomManager.ins().roomId, "radio", duration);//上报
        }
        //开始播放记录
        PlaylistManager.getInstance().setStartTime(System.currentTimeMillis());
        // scanLocal assigns source 1 to collected tracks, and playLocal resolves those by id.
        // Media-store files carry source 0 and are played directly from filePath.
        if (item.source == 1) {
            playLocal(item);
        } else {
            playPath(item.filePath, current.equals(item));
        }
        //记录歌曲
        PlaylistManager.getInstance().setCurrent(item);
        //更新状态
        EventBus.getDefault().post(new PlaylistStateEvent(true));
    }

    /**
     * When the random index equals the current one, it is bumped by one so the same item is not
     * picked twice in a row, and the wrap check sends it back to 0 past the end. With 5 items,
     * current 4 and random 4, the index becomes 5 and then 0.
     */
    private void playRandom() {
        int currentIndex = PlaylistManager.getInstance().getCurrentIndex();
        ArrayList<PlaylistItem> items = PlaylistManager.getInstance().getItems();
        currentIndex = randomIndex();
        if (currentIndex == PlaylistManager.getInstance().getCurrentIndex()) {
            currentIndex++;
        }
        if (currentIndex >= items.size()) {
            currentIndex = 0;
        }
        PlaylistItem item = items.get(currentIndex);
        //播放
        playTrack(item);
        //更新选择状态
        updateSelection(item);
        //保存index
        PlaylistManager.getInstance().setCurrentIndex(currentIndex);
    }

    /**
     * Draws uniformly from 0 to size-1, using a new Random on each call.
     */
    private int randomIndex() {
        int size = PlaylistManager.getInstance().getItems().size();
        Random random = new Random();
        return random.nextInt(size);
    }


    /**
     * Stops whatever the club player is playing before starting path. It then sets reported so
     * that the next playTrack or PlaylistManager.stop reports this track's time, and clears the
     * loading flag.
     */
    private void playPath(String path, boolean isCurrent) {
        ClubManager.getInstance().stopMusic();
        ClubManager.getInstance().playMusic(path);
        PlaylistManager.getInstance().setReported(true);
        PlaylistManager.getInstance().setLoading(false);
    }


    /**
     * Finds the collected model whose track id, as a string, equals item.id, matching how
     * scanLocal builds ids for source-1 items. If several models match, the last one wins. It
     * returns silently when there is no match, when the model fails isValid or when the path is
     * empty. Only a missing download shows a toast.
     */
    private void playLocal(PlaylistItem item) {
        AccoModel model = null;
        //查找model
        List<AccoModel> all = AccoLocalStore.getInstance().getCollectedList();
        for (AccoModel acco : all) {
            if (acco == null || acco.track == null) {
                continue;
            }
            String id = String.valueOf(acco.track.id);
            if (item.id.equals(id)) {
                model = acco;
            }
        }

        if (model == null) {
            return;
        }
        if (!AccoFileUtil.isValid(model)) {
            return;
        }
        if (!AccoFileUtil.isFileDownloaded(model)) {
            ToastUtils.show("音乐文件不存在");
            return;
        }

        String path = AccoFileUtil.getFilePath(model);
        if (TextUtils.isEmpty(path)) {
            return;
        }
        //如果存在新版本
        if (AccoFileUtil.hasNewUrl(model)) {
            String filePath = AccoFileUtil.getAccoFilePath(model);
            if (TextUtils.isEmpty(filePath)) {
                return;
            }
            //如果新版本的文件存在，直接播放
            File file = new File(filePath);
            if (file.exists()) {
                playPath(filePath, PlaylistManager.getInstance().getCurrent().equals(item));
                return;
            }

            //旧文件处理成功后播放新路径
            if (SecretChecker.getInstance().matches(path, filePath)) {
                // Exceptions and AssertionErrors from playback are printed and swallowed, so
                // playTrack still goes on to set the current item and post the state event.
                try {
                    playPath(filePath, PlaylistManager.getInstance().getCurrent().equals(item));
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (AssertionError e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Without a newer version, the path from getFilePath is played, and failures are
            // swallowed as in the branch above.
            try {
                playPath(path, PlaylistManager.getInstance().getCurrent().equals(item));
            } catch (Exception e) {
                e.printStackTrace();
            } catch (AssertionError e) {
                e.printStackTrace();
            }
        }
    }
}

/*
 * Process-wide singleton holding the playback state shared by PlaylistController and its callers:
 * the item list, current item and index, play mode, loading and reporting flags, start time, room
 * id and a voice-settings listener. The Observable methods wrap PlaylistDao calls in
 * Observable.just(0).map with subscribeOn io, so the query or scan runs off the subscriber's
 * thread and only once subscribed. hasItem and removeItem, by contrast, call the DAO
 * synchronously. stop reports the running track's duration before clearing state, while reset
 * clears the same playback fields without reporting and keeps the room id and listener. Neither
 * touches the play mode or the items.
 */
package com.quavatro.cyvozo.business.audio.playlist.data;

import java.util.ArrayList;

import com.quavatro.cyvozo.business.audio.RadioMusicTracker;
import com.quavatro.cyvozo.business.room.acco.model.manager.AccoVoiceSettings;

import rx.functions.Func1;
import rx.Observable;

public class PlaylistManager {

    /**
     * volatile so that the double-checked creation in getInstance publishes a fully constructed
     * object to other threads.
     */
    private static volatile PlaylistManager instance;

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    /**
     * Read only by stop for reporting. PlaylistController reports with RoomManager's room id
     * instead.
     */
    private String roomId;

    public int getPlayMode() {
        return playMode;
    }

    public void setPlayMode(int playMode) {
        this.playMode = playMode;
    }

    /**
     * PlaylistController treats 0 as sequential, 1 as repeat-one and 2 as random.
     */
    private int playMode = 0;//全局播放模式

    public PlaylistItem getCurrent() {
        return current;
    }

    public void setCurrent(PlaylistItem current) {
        this.current = current;
    }

    private PlaylistItem current;


    public static PlaylistManager getInstance() {
        if (instance == null) {
            synchronized (PlaylistManager.class) {
                if (instance == null) {
                    instance = new PlaylistManager();
                }
            }
        }
        return instance;
    }


    private PlaylistManager() {
        items = new ArrayList<>();
    }

    public void reset() {
        current = null;
        currentIndex = 0;
        loading = false;
        reported = false;
        continuous = true;
        startTime = 0;
    }

    /**
     * Reports only when an item is current and reported was set by a play. A start of 10,000 ms
     * stopped at 70,500 ms reports 60 seconds. It then clears the listener and room id in addition
     * to what reset clears.
     */
    public void stop() {
        if (current != null && reported) {
            int duration = (int) ((System.currentTimeMillis() - startTime) / 1000);//时长
            RadioMusicTracker.trackMusicPlay(current, roomId, "radio", duration);//上报数据
        }
        current = null;
        currentIndex = 0;
        loading = false;
        reported = false;
        continuous = true;
        startTime = 0;
        setAccoListener(null);
        roomId = null;
    }

    public AccoVoiceSettings getAccoListener() {
        return accoListener;
    }

    public void setAccoListener(AccoVoiceSettings accoListener) {
        this.accoListener = accoListener;
    }

    private AccoVoiceSettings accoListener;


    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    private boolean loading = false;//正在加载音频

    public boolean isReported() {
        return reported;
    }

    public void setReported(boolean reported) {
        this.reported = reported;
    }

    private boolean reported = false;//是否需要上报播放时长


    public boolean isContinuous() {
        return continuous;
    }

    public void setContinuous(boolean continuous) {
        this.continuous = continuous;
    }

    private boolean continuous = true;//是否是连续播放

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    private long startTime;//开始播放的时间


    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    private int currentIndex;

    /**
     * Returns the live internal list; PlaylistController iterates and indexes it directly.
     */
    public ArrayList<PlaylistItem> getItems() {
        return items;
    }

    /**
     * Copies the given items into the existing list instead of swapping the reference, so a list
     * obtained earlier from getItems sees the new contents.
     */
    public void setItems(ArrayList<PlaylistItem> items) {
        this.items.clear();
        this.items.addAll(items);
    }

    private ArrayList<PlaylistItem> items;

    /**
     * 数据库items
     */
    public Observable<ArrayList<PlaylistItem>> loadDbItems() {
        // just(0) only seeds the chain; the value is ignored, and queryAll runs on an io thread at
        // subscription.
        return Observable.just(0).map(new Func1<Integer, ArrayList<PlaylistItem>>() {
            @Override
            public ArrayList<PlaylistItem> call(Integer integer) {
                return PlaylistDao.queryAll();
            }
        }).subscribeOn(rx.schedulers.Schedulers.io());
    }

    public Observable<Integer> saveItem(final PlaylistItem item) {
        // Emits insert's result: the row id, -1 when the insert throws, or 0 for a null item.
        return Observable.just(0).map(new Func1<Integer, Integer>() {
            @Override
            public Integer call(Integer integer) {
                return PlaylistDao.insert(item);
            }
        }).subscribeOn(rx.schedulers.Schedulers.io());
    }

    /**
     * Emits the delete result for the given id, computed on an io thread.
     */
    public Observable<Integer> deleteItem(final String id) {
        return Observable.just(0).map(new Func1<Integer, Integer>() {
            @Override
            public Integer call(Integer integer) {
                return PlaylistDao.delete(id);
            }
        }).subscribeOn(rx.schedulers.Schedulers.io());
    }

    /**
     * 本地items
     */
    public Observable<ArrayList<PlaylistItem>> loadLocalItems() {
        // Emits scanLocal's list, which is null when the media-store query returns no cursor.
        return Observable.just(0).map(new Func1<Integer, ArrayList<PlaylistItem>>() {
            @Override
            public ArrayList<PlaylistItem> call(Integer integer) {
                return PlaylistDao.scanLocal();
            }
        }).subscribeOn(rx.schedulers.Schedulers.io());
    }

    /**
     * Runs the database query synchronously on the calling thread.
     */
    public boolean hasItem(String id) {
        return PlaylistDao.exists(id);
    }

    /**
     * Runs synchronously and also removes the matching collected model, not just the playlist row.
     */
    public void removeItem(String id) {
        PlaylistDao.removeById(id);
    }
}

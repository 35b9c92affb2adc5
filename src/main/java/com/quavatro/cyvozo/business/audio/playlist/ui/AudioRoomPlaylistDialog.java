/*
 * Shows the room's shared playlist in a bottom sheet and drives playback through ClubManager.
 * show() asks AudioPlaylistLoader to load the list, and its callbacks switch between the list with
 * its controls and an empty "add music" state. Playback state (current item and index, start time,
 * play mode, and the reported/loading flags) lives in the PlaylistManager singleton, so it
 * outlasts the dialog; currentTrack and currentIndex here are local copies kept in step with it.
 * Event 3010 moves to the next track by play mode, and events 3008/3009/3097 reload the list.
 * volumeController is assigned only in initVolume, and both the seek bar and playSource read it,
 * so initVolume must run before they are used.
 */
package com.quavatro.cyvozo.business.audio.playlist.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.recycleview.SafeLinearLayoutManager;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.base.utils.preference.PreferenceHelper;
import com.quavatro.cyvozo.business.audio.RadioMusicTracker;
import com.quavatro.cyvozo.business.audio.club.ClubManager;
import com.quavatro.cyvozo.business.audio.playlist.controller.PlaylistController;
import com.quavatro.cyvozo.business.audio.playlist.data.PlaylistItem;
import com.quavatro.cyvozo.business.audio.playlist.data.PlaylistManager;
import com.quavatro.cyvozo.business.audio.playlist.data.PlaylistStateEvent;
import com.quavatro.cyvozo.business.audio.playlist.event.PlaylistToggleEvent;
import com.quavatro.cyvozo.business.audio.playlist.presenter.AudioPlaylistLoader;
import com.quavatro.cyvozo.business.audio.playlist.presenter.PlaylistCallback;
import com.quavatro.cyvozo.business.room.acco.AccoFileUtil;
import com.quavatro.cyvozo.business.room.acco.model.manager.AccoLocalStore;
import com.quavatro.cyvozo.business.room.acco.model.manager.AccoVoiceSettings;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.common.widget.dialog.CustomBottomSheetDialog;
import com.quavatro.cyvozo.entity.acco.AccoModel;
import com.quavatro.cyvozo.mechanism.event.EventListener;
import com.quavatro.cyvozo.mechanism.event.EventManager;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.seven.SecretChecker;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

/**
 * 音乐播放页面弹窗
 */
public class AudioRoomPlaylistDialog extends CustomBottomSheetDialog implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, PlaylistCallback, AudioRoomPlaylistAdapter.OnPlaylistActionListener {

    //顺序播放
    static final int PLAY_MODE_LIST = 0;
    //单曲循环
    static final int PLAY_MODE_CYCLE = 1;
    //随机播放
    static final int PLAY_MODE_RANDOM = 2;


    /**
     * Shared through PlaylistManager's listener slot, so the same gain object is reused by every
     * dialog that finds one already stored there.
     */
    private AccoVoiceSettings volumeController;

    /**
     * Last volume the user dragged to, in the 0–100 range of the seek bar; onStopTrackingTouch
     * writes it to the preference.
     */
    private int seekProgress;

    private Context context;
    private RecyclerView playlistView;
    private AudioRoomPlaylistAdapter playlistAdapter;
    private SeekBar volumeSeekBar;
    private LinearLayout operContainer;
    private ImageView addButton;
    private ImageView preButton;
    private ImageView playButton;
    private ImageView nextButton;
    private ImageView playModeButton;
    private TextView addBtn, addTipView;
    private ArrayList<PlaylistItem> playlist;
    /**
     * Index of currentTrack in playlist; every method that changes it also pushes it to
     * PlaylistManager.setCurrentIndex.
     */
    private int currentIndex;
    private PlaylistItem currentTrack; //当前正在播放的曲目

    //播放模式: 0.顺序播放   1.单曲循环   2.随机播放
    private int playMode = PLAY_MODE_LIST;
    /**
     * Loads the playlist and reports back through the PlaylistCallback methods onPlaylistLoaded
     * and onPlaylistEmpty.
     */
    private AudioPlaylistLoader presenter;

    /**
     * initViews runs before this.context is set, so it uses the dialog's own getContext(); a dim
     * amount of 0 leaves the screen behind undimmed.
     */
    public AudioRoomPlaylistDialog(Context context) {
        super(context, R.style.Room_User_BottomShowDialog);
        setContentView(R.layout.audio_room_playlist);
        getWindow().setDimAmount(0f);
        initViews();
        this.context = context;
        presenter = new AudioPlaylistLoader(this);
    }

    /**
     * 加载音量设置默认值
     */
    public void initVolume() {
        // Reuses the controller stored in PlaylistManager, and creates and stores one only on the
        // first call.
        volumeController = PlaylistManager.getInstance().getAccoListener();

        if (volumeController == null) {
            volumeController = new AccoVoiceSettings();
            PlaylistManager.getInstance().setAccoListener(volumeController);
        }
        // Saved volume, or 50 when none has been saved yet; it is on the same 0–100 scale as the
        // seek bar's max below.
        int player = PreferenceHelper.intPreference("PREFER_AUDIO_PLAYLIST_VOLUME", 50).get();

        volumeController.setMusicGain(player);
        // Reads the gain back from the controller instead of using player, so the bar shows the
        // value the controller actually holds.
        seekProgress = volumeController.getMusicGain();
        volumeSeekBar.setMax(100);
        volumeSeekBar.setProgress(volumeController.getMusicGain());

    }

    /**
     * Sets the mode button's icon from playMode; a value other than the three modes leaves the
     * icon unchanged.
     */
    private void refreshPlayModeIcon() {
        switch (playMode) {
            case PLAY_MODE_LIST:
                playModeButton.setImageResource(R.drawable.playlist_list_cycle);
                break;
            case PLAY_MODE_CYCLE:
                playModeButton.setImageResource(R.drawable.playlist_single_cycle);
                break;
            case PLAY_MODE_RANDOM:
                playModeButton.setImageResource(R.drawable.playlist_random);
                break;
        }
    }

    protected void initViews() {
        playlistView = (RecyclerView) findViewById(R.id.playlist);
        playlistView.setHasFixedSize(true);
        SafeLinearLayoutManager safeLinearLayoutManager = new SafeLinearLayoutManager(getContext());
        playlistView.setLayoutManager(safeLinearLayoutManager);

        volumeSeekBar = (SeekBar) findViewById(R.id.playlist_seekbar);
        volumeSeekBar.setOnSeekBarChangeListener(this);

        operContainer = (LinearLayout) findViewById(R.id.playlist_oper_container);

        addButton = (ImageView) findViewById(R.id.playlist_add);
        addButton.setOnClickListener(this);
        preButton = (ImageView) findViewById(R.id.playlist_pre);
        preButton.setOnClickListener(this);
        playButton = (ImageView) findViewById(R.id.playlist_play);
        playButton.setOnClickListener(this);
        nextButton = (ImageView) findViewById(R.id.playlist_next);
        nextButton.setOnClickListener(this);
        playModeButton = (ImageView) findViewById(R.id.playlist_play_mode);
        playModeButton.setOnClickListener(this);

        addBtn = (TextView) findViewById(R.id.playlist_add_btn);
        addBtn.setOnClickListener(this);

        addTipView = (TextView) findViewById(R.id.playlist_add_tip);
    }

    /**
     * Saves on release rather than on every progress tick, so the preference is written once per
     * drag and becomes the default for initVolume.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        //记录进度条上调整的音量地方 下次默认
        volumeController.setMusicGain(seekProgress);
        PreferenceHelper.intPreference("PREFER_AUDIO_PLAYLIST_VOLUME", 50).set(seekProgress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // setProgress in initVolume also fires this callback; the fromUser check keeps that
        // programmatic restore from changing the live music volume.
        if (!fromUser) {
            return;
        }
        seekProgress = progress;
        volumeController.setMusicGain(progress);
        // Applies the new gain to music that is already playing, while the drag is still in
        // progress.
        ClubManager.getInstance().setMusicVolume(volumeController.getMusicGain());

    }

    @Override
    public void onPlaylistLoaded(ArrayList<PlaylistItem> playlist) {
        addBtn.setVisibility(View.GONE);
        addTipView.setVisibility(View.GONE);
        playlistView.setVisibility(View.VISIBLE);
        operContainer.setVisibility(View.VISIBLE);

        // The list is stored in and read back from PlaylistManager, so index lookups here use the
        // manager's list, while the adapter is given the list passed in.
        PlaylistManager.getInstance().setItems(playlist);
        this.playlist = PlaylistManager.getInstance().getItems();
        // A new adapter is built on every load, which resets any row state held by the previous
        // adapter.
        playlistAdapter = new AudioRoomPlaylistAdapter(context, this);
        playlistAdapter.setItems(playlist);
        playlistView.setAdapter(playlistAdapter);

        //定位当前歌曲
        restoreCurrentTrack();

    }

    /**
     * When nothing is current, it only picks item 0 without playing or highlighting it. Otherwise
     * it finds the manager's current item in the new list; for example, if it is the third row,
     * highlightTrack returns 2. An item that is not in the list gives index 0.
     */
    private void restoreCurrentTrack() {
        if (PlaylistManager.getInstance().getCurrent() == null) {
            currentIndex = 0;
            if (!CollectionUtils.isEmpty(playlist)) {
                currentTrack = playlist.get(currentIndex);
            }

        } else {
            currentTrack = PlaylistManager.getInstance().getCurrent();
            currentIndex = highlightTrack(currentTrack);
            PlaylistManager.getInstance().setCurrentIndex(currentIndex);
        }
        updatePlayButton();
    }

    /**
     * Hides the list and controls but keeps their space (INVISIBLE), and shows the add button and
     * tip in their place.
     */
    @Override
    public void onPlaylistEmpty() {
        //添加歌单按钮
        playlistView.setVisibility(View.INVISIBLE);
        operContainer.setVisibility(View.INVISIBLE);

        addBtn.setVisibility(View.VISIBLE);
        addTipView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.playlist_add:
            case R.id.playlist_add_btn:
                DMGT.openLocalMusic(context);
                // Logs true for the add icon in the controls and false for the button in the empty
                // state.
                RadioMusicTracker.trackMusicAdd(v.getId() == R.id.playlist_add);
                break;
            case R.id.playlist_pre:
                // In random mode, both previous and next pick a random track instead of stepping
                // through the list.
                if (playMode == PLAY_MODE_RANDOM) {
                    //随机播放
                    playRandom();
                } else {
                    playPrevious();
                }
                break;
            case R.id.playlist_play:
                // isReported acts as the playing flag: playSource sets it true, and pausePlayback
                // and stopPlayback set it false.
                if (PlaylistManager.getInstance().isReported()) {
                    pausePlayback();
                    RadioMusicTracker.trackMusicStop(currentTrack);
                    playlistAdapter.notifyDataSetChanged();

                } else {
                    // currentTrack is null after the current song is removed; restoring falls back
                    // to the manager's current item or the first row.
                    if (currentTrack == null) {
                        restoreCurrentTrack();
                    }
                    playTrack(currentTrack);
                    highlightTrack(currentTrack);

                }
                break;
            case R.id.playlist_next:
                if (playMode == PLAY_MODE_RANDOM) {
                    //随机播放
                    playRandom();
                } else {
                    playNext();
                }
                break;
            case R.id.playlist_play_mode:
                // Passes the current mode; setPlayMode moves it to the next mode in the cycle.
                setPlayMode(playMode);
                break;
        }
    }

    private void refreshPresenter() {
        if (presenter != null) {
            presenter.loadPlaylist();
        }
    }

    @Override
    public void show() {
        super.show();
        // The list loads before the mode is read, so the mode icon is set straight away while the
        // playlist arrives through the callbacks.
        presenter.loadPlaylist();
        playMode = PlaylistManager.getInstance().getPlayMode();
        refreshPlayModeIcon();
        PlaylistManager.getInstance().setRoomId(RoomManager.ins().roomId);
        registerListeners();

        PlaylistController.getInstance().unregister();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Three event ids reload the list and 3010 advances playback; the isRegistered check stops a
     * second show() from subscribing to EventBus twice.
     */
    private void registerListeners() {
        EventManager.getInstance().register(3009, addTrackListener);
        EventManager.getInstance().register(3008, addTrackListener);
        EventManager.getInstance().register(3097, addTrackListener);
        EventManager.getInstance().register(3010, playbackListener);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }


    /**
     * Removes the four EventManager listeners and the EventBus subscription added in
     * registerListeners.
     */
    public void unregisterListeners() {
        EventManager.getInstance().unregister(3009, addTrackListener);
        EventManager.getInstance().unregister(3008, addTrackListener);
        EventManager.getInstance().unregister(3097, addTrackListener);

        EventManager.getInstance().unregister(3010, playbackListener);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }


    /**
     * 设置播放模式
     *
     * @param playMode 原来的播放模式
     */
    private void setPlayMode(int playMode) {
        // Moves the mode in the cycle LIST → CYCLE → RANDOM → LIST, for example 2 becomes 0; each
        // step saves the mode to PlaylistManager, sets the icon and shows a toast.
        switch (playMode) {
            case PLAY_MODE_LIST:
                //顺序播放，切换到单曲循环
                this.playMode = PLAY_MODE_CYCLE;
                PlaylistManager.getInstance().setPlayMode(this.playMode);
                playModeButton.setImageResource(R.drawable.playlist_single_cycle);

                ToastUtils.show(context.getResources().getString(R.string.audio_playlist_single_cycle));
                break;

            case PLAY_MODE_CYCLE:
                //单曲循环，切换到随机播放
                this.playMode = PLAY_MODE_RANDOM;
                PlaylistManager.getInstance().setPlayMode(this.playMode);
                playModeButton.setImageResource(R.drawable.playlist_random);

                ToastUtils.show(context.getResources().getString(R.string.audio_playlist_random));
                break;
            case PLAY_MODE_RANDOM:
                //随机播放，切换到顺序播放
                this.playMode = PLAY_MODE_LIST;
                PlaylistManager.getInstance().setPlayMode(this.playMode);
                playModeButton.setImageResource(R.drawable.playlist_list_cycle);

                ToastUtils.show(context.getResources().getString(R.string.audio_playlist_list_cycle));
                break;
        }
    }

    @Override
    public void onSongSelected(PlaylistItem item, int position) {
        //播放选中歌曲
        if (item == null) return;
        // Tapping the highlighted row while it plays pauses it; any other tap, including one on a
        // paused highlighted row, plays that row.
        if (item.selected && PlaylistManager.getInstance().isReported()) {
            pausePlayback();
        } else {
            currentIndex = position;
            PlaylistManager.getInstance().setCurrentIndex(currentIndex);
            playTrack(item);
        }
    }

    /**
     * If the removed item is the one playing, playback stops and the manager is reset before the
     * reload, whose restoreCurrentTrack then chooses a new current item.
     */
    @Override
    public void onSongRemoved(PlaylistItem item) {
        if (item != null && item.equals(currentTrack)) {
            stopPlayback();
            currentTrack = null;
            PlaylistManager.getInstance().reset();
        }
        if (presenter != null) {
            presenter.loadPlaylist();
        }
    }

    /**
     * 播放歌曲
     */
    private void playTrack(PlaylistItem item) {
        // If a track is already playing, its listening time is reported before the start time is
        // overwritten; for example, a start 95,000 ms ago reports 95.
        if (PlaylistManager.getInstance().isReported()) {
            long playTime = PlaylistManager.getInstance().getStartTime();
            int duration = (int) ((System.currentTimeMillis() - playTime) / 1000);
            RadioMusicTracker.trackMusicPlay(currentTrack, RoomManager.ins().roomId, "radio", duration);
        }
        PlaylistManager.getInstance().setStartTime(System.currentTimeMillis());
        playButton.setImageResource(R.drawable.playlist_pause);
        // Items with source 1 (those built from collected models by event 3009) are resolved
        // through playCachedTrack; other items play their filePath directly.
        if (item.source == 1) {
            playCachedTrack(item);
        } else {
            // The isCurrent check runs before currentTrack is reassigned below, so it compares the
            // item with the previous track.
            playSource(item.filePath, item.equals(currentTrack));
        }
        currentTrack = item;
        PlaylistManager.getInstance().setCurrent(currentTrack);
        EventBus.getDefault().post(new PlaylistStateEvent(true));
    }

    /**
     * For the same track, a false loading flag restarts it from the beginning, and the true flag
     * set by pausePlayback resumes it instead. A different track always stops the old one and then
     * plays.
     */
    private void playSource(String item, boolean isCurrent) {
        if (isCurrent) {
            //当前歌曲
            if (!PlaylistManager.getInstance().isLoading()) {
                ClubManager.getInstance().stopMusic();
                ClubManager.getInstance().playMusic(item);
            } else {
                ClubManager.getInstance().resumeMusic(item);
            }
        } else {
            //切歌
            ClubManager.getInstance().stopMusic();
            ClubManager.getInstance().playMusic(item);
        }

        // The continuous flag is used once: the saved gain is applied to the new music and the
        // flag is cleared.
        if (PlaylistManager.getInstance().isContinuous()) {
            ClubManager.getInstance().setMusicVolume(volumeController.getMusicGain());
            PlaylistManager.getInstance().setContinuous(false);
        }
        // Clearing loading means the next play of this track restarts it, unless pausePlayback
        // sets the flag again first.
        PlaylistManager.getInstance().setReported(true);
        PlaylistManager.getInstance().setLoading(false);
    }

    /**
     * 暂停播放
     */
    private void pausePlayback() {
        // Setting loading to true is what makes playSource resume this track instead of restarting
        // it.
        PlaylistManager.getInstance().setReported(false);
        PlaylistManager.getInstance().setLoading(true);
        playButton.setImageResource(R.drawable.playlist_play);
        ClubManager.getInstance().pauseMusic();
        // Whole seconds since the last start, with the remainder cut off by the integer division.
        int duration = (int) ((System.currentTimeMillis() - PlaylistManager.getInstance().getStartTime()) / 1000);
        RadioMusicTracker.trackMusicPlay(currentTrack, RoomManager.ins().roomId, "radio", duration);
        EventBus.getDefault().post(new PlaylistStateEvent(false));
    }

    /**
     * 停止播放
     */
    private void stopPlayback() {
        // Unlike a pause, this clears loading, so replaying the same track starts it from the
        // beginning; it also posts no PlaylistStateEvent.
        PlaylistManager.getInstance().setReported(false);
        PlaylistManager.getInstance().setLoading(false);

        playButton.setImageResource(R.drawable.playlist_play);
        ClubManager.getInstance().stopMusic();
        int duration = (int) ((System.currentTimeMillis() - PlaylistManager.getInstance().getStartTime()) / 1000);
        RadioMusicTracker.trackMusicPlay(currentTrack, RoomManager.ins().roomId, "radio", duration);
    }


    /**
     * Wraps around backwards: with 5 items and currentIndex 0, position -1 becomes 4.
     */
    private void playPrevious() {
        int position = currentIndex - 1;
        if (position < 0 || position >= playlist.size()) {
            position = playlist.size() - 1;
        }
        PlaylistItem item = playlist.get(position);
        // playTrack runs before currentIndex changes, so the duration it reports belongs to the
        // outgoing track.
        playTrack(item);
        highlightTrack(item);
        currentIndex = position;
        PlaylistManager.getInstance().setCurrentIndex(currentIndex);
    }

    /**
     * Wraps around forwards: with 5 items and currentIndex 4, position 5 becomes 0.
     */
    private void playNext() {
        int position = currentIndex + 1;
        if (position >= playlist.size()) {
            position = 0;
        }
        PlaylistItem item = playlist.get(position);
        playTrack(item);
        highlightTrack(item);
        currentIndex = position;
        PlaylistManager.getInstance().setCurrentIndex(currentIndex);
    }

    /**
     * Marks selected only the items equal to item and clears the rest. It returns the index of the
     * last match, or 0 when there is no match, then refreshes the whole adapter and scrolls to
     * that index.
     */
    private int highlightTrack(PlaylistItem item) {
        int size = playlist.size();
        int index = 0;
        for (int i = 0; i < size; i++) {
            PlaylistItem current = playlist.get(i);
            if (item.equals(current)) {
                current.selected = true;
                index = i;
            } else {
                current.selected = false;
            }
        }
        playlistAdapter.setItems(playlist);
        playlistAdapter.notifyDataSetChanged();
        playlistView.scrollToPosition(index);
        return index;
    }

    private void updatePlayButton() {
        if (PlaylistManager.getInstance().isReported()) {
            playButton.setImageResource(R.drawable.playlist_pause);
        } else {
            playButton.setImageResource(R.drawable.playlist_play);
        }
    }

    /**
     * A uniform index from 0 to size − 1.
     */
    private int randomIndex() {
        int size = playlist.size();
        return new Random().nextInt(size);
    }

    /**
     * A random pick that equals the current index is moved to the next index, wrapping at the end:
     * with 4 items, current 3 and a pick of 3 gives 4 and then 0. With a single item, the same
     * track plays again.
     */
    private void playRandom() {
        int randomIndex = randomIndex();

        int index = randomIndex == currentIndex ? randomIndex + 1 : randomIndex;
        if (index >= playlist.size()) {
            index = 0;
        }

        PlaylistItem item = playlist.get(index);
        playTrack(item);
        highlightTrack(item);
        currentIndex = index;
        PlaylistManager.getInstance().setCurrentIndex(currentIndex);
        playlistView.scrollToPosition(index);

    }

    private void playCachedTrack(PlaylistItem item) {
        AccoModel model = null;
        // Searches the collected list for a model whose track id, as a string, equals item.id; if
        // several match, the last one wins.
        for (AccoModel accoModel : AccoLocalStore.getInstance().getCollectedList()) {
            if (accoModel == null || accoModel.track == null) {
                continue;
            }
            String id = String.valueOf(accoModel.track.id);
            if (item.id.equals(id)) {
                model = accoModel;
            }
        }
        // A missing or invalid model returns without playing or showing a message; only a file
        // that is not downloaded shows a toast.
        if (model == null) return;
        if (!AccoFileUtil.isValid(model)) {
            return;
        }
        if (!AccoFileUtil.isFileDownloaded(model)) {
            ToastUtils.show("音乐文件不存在");
            return;
        }

        String filePath = AccoFileUtil.getFilePath(model);
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        // When there is a new URL, the accompaniment path is played if the file exists, or
        // otherwise only if SecretChecker.matches accepts the pair of paths.
        if (AccoFileUtil.hasNewUrl(model)) {
            String accoFilePath = AccoFileUtil.getAccoFilePath(model);

            if (TextUtils.isEmpty(accoFilePath)) {
                return;
            }
            File locationFile = new File(accoFilePath);
            if (locationFile.exists()) {
                playSource(accoFilePath, item.equals(currentTrack));
            } else {
                if (SecretChecker.getInstance().matches(filePath, accoFilePath)) {
                    // Exceptions and AssertionErrors from playback are printed and not passed on,
                    // so playTrack goes on to mark this item as current anyway.
                    try {
                        playSource(accoFilePath, item.equals(currentTrack));
                    } catch (Exception e) {
                        e.printStackTrace();
                    } catch (AssertionError error) {
                        error.printStackTrace();
                    }
                }
            }
        } else {
            try {
                playSource(filePath, item.equals(currentTrack));
            } catch (Exception e) {
                e.printStackTrace();
            } catch (AssertionError error) {
                error.printStackTrace();
            }
        }
    }

    /**
     * Delivered on the main thread by EventBus. Only enabled events are handled: a forced one
     * closes the dialog while it is showing, and any other stops playback and clears the current
     * row's highlight.
     */
    public void onEventMainThread(PlaylistToggleEvent event) {
        if (event == null || !event.enabled) return;
        boolean enabled = event.enabled;
        if ((enabled && event.forced && isShowing())) {
            dismiss();
        } else {
            stopPlayback();
            if (currentTrack != null) {
                currentTrack.selected = false;
            }
            if (playlistAdapter != null) {
                playlistAdapter.notifyDataSetChanged();
            }
        }
    }


    /**
     * 添加歌曲
     */
    private EventListener addTrackListener = new EventListener() {
        // Event 3009 carries an AccoModel, which is turned into a source-1 item and saved; after
        // the save it shows a toast, reloads and logs. Every event, including 3009, also reloads
        // at once at the end.
        @Override
        public void onEvent(int event, int arg1, int arg2, Object o) {
            if (event == 3009) {
                AccoModel model = (AccoModel) o;
                final PlaylistItem item = new PlaylistItem();
                item.id = String.valueOf(model.track.id);
                item.name = model.track.name;
                // A missing singer gives an empty author, and missing audio gives a duration of 0.
                item.author = model.track.singer != null ? model.track.singer.name : "";
                item.filePath = AccoFileUtil.getAccoFilePath(model);
                item.duration = model.track.audio != null ? model.track.audio.length : 0L;
                item.source = 1;
                item.createTime = model.createTime;
                PlaylistManager.getInstance().saveItem(item).doOnNext(new rx.functions.Action1() {
                    @Override
                    public void call(Object o) {
                        handleResult((Integer) o);

                    }

                    public void handleResult(Integer integer) {
                        ToastUtils.show("已添加至歌单");
                        refreshPresenter();

                        RadioMusicTracker.trackMusicPlus(item, RoomManager.ins().roomId, "radio");
                    }
                }).subscribe(new DefaultSubscriber("PlaylistDataManager.getInstance().insertRecord()"));

            }

            //刷新歌单
            refreshPresenter();
        }
    };

    /**
     * Handles event 3010 and ignores its arguments. List mode moves to the next track with
     * wrap-around, cycle replays currentTrack from the start (loading is false after playSource),
     * and random picks another track.
     */
    private EventListener playbackListener = new EventListener() {
        @Override
        public void onEvent(int event, int arg1, int arg2, Object o) {
            switch (playMode) {
                case PLAY_MODE_LIST:
                    playNext();
                    break;
                case PLAY_MODE_CYCLE:
                    playTrack(currentTrack);
                    break;
                case PLAY_MODE_RANDOM:
                    playRandom();
                    break;
            }
        }
    };


}

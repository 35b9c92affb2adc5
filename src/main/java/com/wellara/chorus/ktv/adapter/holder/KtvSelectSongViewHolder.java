/*
 * Binds one song row of a song-selection list and runs a small per-song state machine kept in the
 * song's currentState. State 0 shows the choose button, state 1 shows the sort-mike (queue)
 * button, and state 2 swaps the row for a solo/chorus choice layout. Clicks change currentState on
 * the shared entity and post a SongDownloadEvent with the row position on the greenrobot EventBus,
 * so a subscriber can redraw that row. Choose, queue, solo and chorus actions go to listeners set
 * by the caller. Queueing first checks record-audio permission and requests it with code 2001 when
 * it is missing.
 */
package com.wellara.chorus.ktv.adapter.holder;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellara.chorus.R;
import com.wellara.chorus.ktv.entity.room.KtvSongInfoEntity;
import com.wellara.chorus.ktv.event.SongDownloadEvent;
import com.wellara.chorus.ktv.event.SongIdEvent;
import com.wellara.chorus.ktv.model.LiveModel;
import com.wellara.chorus.permission.PermissionConfig;
import com.wellara.chorus.track.codegen2.TrackRoomSongQueueSucc;
import com.wellara.chorus.utils.SongCacheManager;
import com.wellara.chorus.utils.ToastUtil;
import com.wellara.chorus.track.AutoTrack;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.android.ClickUtils;
import com.quavatro.cyvozo.base.utils.permission.InkePermission;

public class KtvSelectSongViewHolder extends BaseRecycleViewHolder implements View.OnClickListener {
    private static final String TAG = KtvSelectSongViewHolder.class.getSimpleName();
    /**
     * Entity from the last non-null bind. Clicks change its currentState directly, so each change
     * stays in the list's data and survives a redraw.
     */
    public KtvSongInfoEntity currentSong;
    /**
     * Must be assigned by the owner before a solo or chorus click, because the tracking event
     * reads its room_id.
     */
    public LiveModel liveModel;
    /**
     * Row index from bindData. It is sent in every SongDownloadEvent so the receiver knows which
     * row changed.
     */
    public int position;
    public String songId;
    public TextView downloadProcessTv;
    public Button chooseBtn;
    private Button chorusBtn;
    private RelativeLayout normalView;
    private TextView songNameTv;
    private TextView singerNameTv;
    private TextView chorusTagTv;
    private Button sortMikeBtn;
    private RelativeLayout singLayout;
    private Button soloBtn;
    private ImageView singBackImv;
    private OnChooseSongClickListener chooseSongListener;
    private SongClickListener songClickListener;

    public KtvSelectSongViewHolder(View itemView) {
        super(itemView);
        this.normalView = (RelativeLayout) itemView.findViewById(R.id.item_normal_view);
        this.songNameTv = (TextView) itemView.findViewById(R.id.song_name_tv);
        this.singerNameTv = (TextView) itemView.findViewById(R.id.singer_name_tv);
        this.chorusTagTv = (TextView) itemView.findViewById(R.id.chorus_tag_tv);
        this.downloadProcessTv = (TextView) itemView.findViewById(R.id.download_process_tv);
        this.chooseBtn = (Button) itemView.findViewById(R.id.choose_btn);
        this.sortMikeBtn = (Button) itemView.findViewById(R.id.sort_mike_btn);
        this.singLayout = (RelativeLayout) itemView.findViewById(R.id.sing_layout);
        this.soloBtn = (Button) itemView.findViewById(R.id.solo_btn);
        this.chorusBtn = (Button) itemView.findViewById(R.id.chorus_btn);
        this.singBackImv = (ImageView) itemView.findViewById(R.id.sing_back_imv);

        // All five clickable views share this holder's onClick, which picks an action by view id.
        this.chooseBtn.setOnClickListener(this);
        this.soloBtn.setOnClickListener(this);
        this.chorusBtn.setOnClickListener(this);
        this.sortMikeBtn.setOnClickListener(this);
        this.singBackImv.setOnClickListener(this);
    }

    @Override
    public final void bindData(Object data, int position) {
        KtvSongInfoEntity song = (KtvSongInfoEntity) data;
        // Position is stored even for a null entry. In that case the views keep whatever this
        // recycled holder showed last.
        this.position = position;
        if (song != null) {
            this.currentSong = song;
            this.songNameTv.setText(song.name);
            this.singerNameTv.setText(song.author);
            if (song.type == 1) {
                this.chorusTagTv.setVisibility(View.VISIBLE);
                this.chorusTagTv.setText("");
            } else {
                this.chorusTagTv.setVisibility(View.VISIBLE);
                this.chorusTagTv.setText("");
            }
            // An already cached song archive can go straight to the queue, unless the song is in the sing choice state
            if (SongCacheManager.getInstance().get(song.zip_path) != null&&song.currentState != 2) {
                song.currentState = 1;
            }

            // Visibility by state: 0 shows the choose button in the normal view, 1 shows the
            // sort-mike button instead, and 2 hides the normal view and shows only the sing
            // layout. Any other value leaves visibility as it was.
            if (song.currentState == 0) {
                this.sortMikeBtn.setVisibility(View.GONE);
                this.chooseBtn.setVisibility(View.VISIBLE);
                this.normalView.setVisibility(View.VISIBLE);
                this.singLayout.setVisibility(View.GONE);
            } else if (song.currentState == 1) {
                this.sortMikeBtn.setVisibility(View.VISIBLE);
                this.chooseBtn.setVisibility(View.GONE);
                this.normalView.setVisibility(View.VISIBLE);
                this.singLayout.setVisibility(View.GONE);
            } else if (song.currentState == 2) {
                this.normalView.setVisibility(View.GONE);
                this.singLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // A second tap that ClickUtils counts as a fast double click is ignored, so one tap gives
        // one action.
        if (!ClickUtils.isFastDoubleClick(view)) {
            switch (view.getId()) {
                case R.id.solo_btn:
                    // Without a SongClickListener this branch does nothing at all, not even the
                    // state reset or tracking.
                    if (this.songClickListener != null) {
                        this.songClickListener.onSoloClick(this.currentSong);
                        // Resetting to 0 turns the row back into the choose-button layout once the
                        // event is handled.
                        this.currentSong.currentState = 0;
                        de.greenrobot.event.EventBus.getDefault().post(new SongDownloadEvent(this.position));
                        // Tracking records the room, the song id, mai_type "1" for solo (the
                        // chorus branch sends "2"), and the song type as a string.
                        TrackRoomSongQueueSucc clickTrack = new TrackRoomSongQueueSucc();
                        clickTrack.live_id=liveModel.room_id;
                        clickTrack.song_id=String.valueOf(currentSong.id);
                        clickTrack.mai_type="1";
                        clickTrack.song_type=String.valueOf(currentSong.type);
                        AutoTrack.getInstance()
                                .trackEvent(clickTrack,"room_song_queue_succ", "click");
                        return;
                    }
                    return;
                case R.id.sing_back_imv:
                    // The back arrow on the choice layout resets to state 0 without calling any
                    // listener.
                    this.currentSong.currentState = 0;
                    de.greenrobot.event.EventBus.getDefault().post(new SongDownloadEvent(this.position));
                    return;
                case R.id.choose_btn:
                    if (this.chooseSongListener != null) {
                        this.chooseSongListener.onChooseSong();
                    }
                    return;
                case R.id.chorus_btn:
                    if (this.songClickListener != null) {
                        this.songClickListener.onChorusClick(this.currentSong);
                        this.currentSong.currentState = 0;
                        de.greenrobot.event.EventBus.getDefault().post(new SongDownloadEvent(this.position));

                        TrackRoomSongQueueSucc clickTrack = new TrackRoomSongQueueSucc();
                        clickTrack.live_id=liveModel.room_id;
                        clickTrack.song_id=String.valueOf(currentSong.id);
                        clickTrack.mai_type="2";
                        clickTrack.song_type=String.valueOf(currentSong.type);
                        AutoTrack.getInstance()
                                .trackEvent(clickTrack,"room_song_queue_succ", "click");
                        return;
                    }
                    return;
                case R.id.sort_mike_btn:
                    // The listener is told before the permission check, so onSortMike fires even
                    // when the queue is not joined.
                    if (this.chooseSongListener != null) {
                        this.chooseSongListener.onSortMike();
                    }
                    // With permission, joinMikeQueue runs at once. Otherwise the denied
                    // permissions are requested with code 2001 and a toast is shown, and this tap
                    // does not join the queue.
                    if (InkePermission.hasPermissions(PermissionConfig.RECORD_AUDIO_PERMISSIONS)) {
                        joinMikeQueue();
                    } else {
                        this.itemView.getContext();
                        String[] requestPermissions = PermissionConfig.getDeniedPermissions(PermissionConfig.RECORD_AUDIO_PERMISSIONS);
                        if (requestPermissions != null && requestPermissions.length > 0) {
                            Context context = this.itemView.getContext();
                            ResourceUtils.getString(R.string.apply_for_permission);
                            InkePermission.requestPermissions(context, 2001, requestPermissions);
                        }
                        ToastUtil.show("没有录音权限");
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Type 2 songs move to state 2, so the user must pick solo or chorus. Type 1 songs go straight
     * to onSoloClick and reset to 0. Other types change nothing, but every type posts a
     * SongIdEvent. Example: a type 1 song with id 57 at row 3 calls onSoloClick, sets state 0,
     * posts SongDownloadEvent(3) and then SongIdEvent("57").
     */
    public final void joinMikeQueue() {
        if (this.currentSong.type == 2) {
            this.currentSong.currentState = 2;
            de.greenrobot.event.EventBus.getDefault().post(new SongDownloadEvent(this.position));
        } else if (this.currentSong.type == 1) {
            if (this.songClickListener != null) {
                this.songClickListener.onSoloClick(this.currentSong);
            }
            this.currentSong.currentState = 0;
            de.greenrobot.event.EventBus.getDefault().post(new SongDownloadEvent(this.position));
        }
        de.greenrobot.event.EventBus.getDefault().post(new SongIdEvent(String.valueOf(this.currentSong.id)));
    }

    /**
     * Replaces any earlier listener. Passing null turns off the solo and chorus buttons.
     */
    public void setOnSongViewHolderClickListener(SongClickListener listener) {
        this.songClickListener = listener;
    }

    public void setOnSongViewChooseSongClickListener(OnChooseSongClickListener listener) {
        this.chooseSongListener = listener;
    }

    /**
     * Both callbacks receive the holder's currentSong, after which the holder resets it to state
     * 0.
     */
    public interface SongClickListener {
        void onChorusClick(KtvSongInfoEntity song);

        void onSoloClick(KtvSongInfoEntity song);
    }

    /**
     * onChooseSong comes from the choose button. onSortMike comes from the sort-mike button before
     * its permission check.
     */
    public interface OnChooseSongClickListener {
        void onChooseSong();
        void onSortMike();
    }
}

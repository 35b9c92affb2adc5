/*
 * Renders a solo entry in the numbered mike queue and lets other users ask to join it as second
 * singer. The entry's ask value picks the controls: 1 shows the join button, 2 shows the "applied"
 * text, 3 shows neither, and 4 shows the view-applications button, with a red dot when there are
 * new applicants. Joining needs record-audio permission (requested with code 2002). After that,
 * the song archive must already be in SongCacheManager or be downloaded through DownloadManager,
 * and a shared flag on KtvSongListAdapter allows only one download at a time. sendChorusAsk then
 * posts the join request. The main singer can tap the row to give the song up through a confirm
 * dialog.
 */
package com.wellara.chorus.ktv.adapter.holder;

import com.wellara.chorus.http.ApiRequest;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.wellara.chorus.R;
import com.wellara.chorus.dialog.DialogHelper;
import com.wellara.chorus.dialog.TopBottomDialog;
import com.wellara.chorus.ktv.adapter.room.KtvSongListAdapter;
import com.wellara.chorus.ktv.entity.room.KtvMikeEntity;
import com.wellara.chorus.ktv.event.PermissionEvent;
import com.wellara.chorus.ktv.model.LiveModel;
import com.wellara.chorus.ktv.ui.room.KtvRoomListener;
import com.wellara.chorus.manager.KtvNetManager;
import com.wellara.chorus.model.BaseModel;
import com.wellara.chorus.permission.PermissionConfig;
import com.wellara.chorus.user.UserManager;
import com.wellara.chorus.user.UserModel;
import com.wellara.chorus.utils.DownloadManager;
import com.wellara.chorus.utils.FileUtils;
import com.wellara.chorus.utils.SongCacheManager;
import com.wellara.chorus.utils.ToastUtils;
import com.wellara.chorus.utils.image.ChorusImageLoader;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.android.ClickUtils;
import com.quavatro.cyvozo.base.utils.permission.InkePermission;
import com.quavatro.cyvozo.network.http.response.JsonHttpResponse;

public class MikeListSoloViewHolder extends BaseRecycleViewHolder implements View.OnClickListener {
    private static final String TAG = MikeListSoloViewHolder.class.getSimpleName();
    public KtvRoomListener presenter;
    public LiveModel liveModel;
    /**
     * Last bound entry. Click handling, the download path and sendChorusAsk all read it at the
     * moment they run.
     */
    KtvMikeEntity mikeEntity;
    private LinearLayout itemLayout;
    private TextView serialTv;
    private SimpleDraweeView portraitView;
    private TextView songNameTv;
    private TextView singerNameTv;
    private ImageView genderImv;
    private SimpleDraweeView levelView;
    private TextView appliedJoinTv;
    private Button lookApplyBtn;
    private View lookApplyBtnLayout;
    private View redDot;
    private TextView joinChorusBtn;
    /**
     * Row index from bindData, passed to onLookApply.
     */
    private int position;
    /**
     * May be null; the look-apply click checks it before use.
     */
    private MikeApplyListener listener;

    public MikeListSoloViewHolder(View itemView, MikeApplyListener listener) {
        super(itemView);
        this.itemLayout = (LinearLayout) itemView.findViewById(R.id.item_view);
        this.serialTv = (TextView) itemView.findViewById(R.id.serial_tv);
        this.portraitView = (SimpleDraweeView) itemView.findViewById(R.id.mike_portrait_draw_view);
        this.songNameTv = (TextView) itemView.findViewById(R.id.mike_song_name_tv);
        this.singerNameTv = (TextView) itemView.findViewById(R.id.mike_singer_name_tv);
        this.genderImv = (ImageView) itemView.findViewById(R.id.mike_gender_imv1);
        this.levelView = (SimpleDraweeView) itemView.findViewById(R.id.mike_level_draw_view);
        this.appliedJoinTv = (TextView) itemView.findViewById(R.id.mike_applied_join_tv);
        this.lookApplyBtn = (Button) itemView.findViewById(R.id.mike_look_apply_btn);
        this.lookApplyBtnLayout = itemView.findViewById(R.id.mike_look_apply_btn_layout);
        this.redDot = itemView.findViewById(R.id.red_dot);
        this.joinChorusBtn = (TextView) itemView.findViewById(R.id.mike_join_chorus_btn);

        this.lookApplyBtn.setOnClickListener(this);
        this.joinChorusBtn.setOnClickListener(this);
        this.itemLayout.setOnClickListener(this);
        this.listener = listener;
    }


    @Override
    public final void bindData(Object data, int position) {
        // Both fields are set before the null check, so a null item also clears mikeEntity.
        this.mikeEntity = (KtvMikeEntity) data;
        this.position = position;

        if (this.mikeEntity != null) {
            KtvMikeEntity mikeEntity = this.mikeEntity;
            UserModel main = mikeEntity.main;
            this.serialTv.setText(String.valueOf(position + 1));
            // main is read without a null check, so every bound entry needs a main singer.
            ChorusImageLoader.load(main.portrait, this.portraitView, R.drawable.default_head, 58, 58);
            this.songNameTv.setText(this.mikeEntity.name);
            this.singerNameTv.setText(main.nick);
            FileUtils.setGenderIcon(this.genderImv, main.gender);

            // The red dot is hidden first so a recycled row never keeps it. Only the ask == 4
            // branch can turn it back on.
            this.redDot.setVisibility(View.GONE);
            // Example: ask 4 with new_ask_num 3 shows the look-apply layout with the red dot,
            // while ask 4 with 0 shows it without the dot. Values outside 1 to 4 leave the other
            // three controls as they were.
            if (this.mikeEntity.ask == 1) {
                this.appliedJoinTv.setVisibility(View.GONE);
                this.joinChorusBtn.setVisibility(View.VISIBLE);
                this.lookApplyBtnLayout.setVisibility(View.GONE);
            } else if (this.mikeEntity.ask == 2) {
                this.appliedJoinTv.setVisibility(View.VISIBLE);
                this.joinChorusBtn.setVisibility(View.GONE);
                this.lookApplyBtnLayout.setVisibility(View.GONE);
            } else if (this.mikeEntity.ask == 3) {
                this.appliedJoinTv.setVisibility(View.GONE);
                this.joinChorusBtn.setVisibility(View.GONE);
                this.lookApplyBtnLayout.setVisibility(View.GONE);
            } else if (this.mikeEntity.ask == 4) {
                this.appliedJoinTv.setVisibility(View.GONE);
                this.joinChorusBtn.setVisibility(View.GONE);
                this.lookApplyBtnLayout.setVisibility(View.VISIBLE);
                if (mikeEntity.new_ask_num > 0) {
                    this.redDot.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Taps that ClickUtils treats as a fast double click are dropped, so one tap cannot start
        // two downloads or two dialogs.
        if (!ClickUtils.isFastDoubleClick(v)) {
            switch (v.getId()) {
                case R.id.item_view:
                    UserModel user = UserManager.getInstance().getCurrentUser();
                    // Only the main singer may give up the song
                    if (user != null && mikeEntity.main.id == user.id) {
                        DialogHelper.showTopBottomDialog(itemView.getContext(), "", "", new TopBottomDialog.OnTopBottomClickListener() {
                            @Override
                            public final void onCancelClick(Dialog dialog) {
                                dialog.dismiss();
                            }

                            @Override
                            public final void onRightClick(Dialog dialog) {
                                // The give-up request sends the room id, the entry id and the main
                                // singer's id. The dialog is dismissed right after subscribing.
                                KtvNetManager.giveUpSong(liveModel.room_id,
                                        mikeEntity.id, mikeEntity.main.id).subscribe(new rx.functions.Action1() {
                                    @Override
                                    public final void call(Object o) {
                                        JsonHttpResponse response = (JsonHttpResponse) o;
                                        if (response != null && response.getResult() != null) {
                                            ToastUtils.show("");
                                        }
                                    }

                                });
                                dialog.dismiss();
                            }
                        });
                    }
                    break;
                case  R.id.mike_join_chorus_btn:
                    // With permission, the download-and-join path runs now. Otherwise the denied
                    // permissions are requested with code 2002, and onEventMainThread may resume
                    // the join later.
                    if (InkePermission.hasPermissions(PermissionConfig.RECORD_AUDIO_PERMISSIONS)) {
                        checkSongAndJoin();
                    } else {
                        this.itemView.getContext();
                        String[] requestPermissions = PermissionConfig.getDeniedPermissions(PermissionConfig.RECORD_AUDIO_PERMISSIONS);
                        if (requestPermissions != null && requestPermissions.length > 0) {
                            Context context = this.itemView.getContext();
                            ResourceUtils.getString(R.string.apply_for_permission);
                            InkePermission.requestPermissions(context, 2002, requestPermissions);
                        }
                    }
                    break;
                case  R.id.mike_look_apply_btn:
                    if (listener != null)
                        listener.onLookApply(mikeEntity,position);
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * A cached archive sends the join request at once. If another song download is running in the
     * list, a toast is shown and nothing starts. Otherwise the shared flag is set and the download
     * begins. SongDownloadCallback clears the flag on both success and failure.
     */
    private void checkSongAndJoin() {

        String zipPath = this.mikeEntity.zip_path;

        if (SongCacheManager.getInstance().get(zipPath) != null) {
            sendChorusAsk();
            return;
        }

        // Only one song download may run at a time
        if (KtvSongListAdapter.isDownloading()) {
            ToastUtils.show(itemView.getContext().getString(R.string.str_ktv_download_task_running));
            return;
        }

        // The flag is set before the download starts, so a second join tap anywhere in the list is
        // refused while this one runs.
        KtvSongListAdapter.setDownloading(true);
        DownloadManager.getInstance().download(zipPath, new SongDownloadCallback());
    }

    /**
     * greenrobot EventBus main-thread handler. It acts only on request code 2002, so results of
     * the 2001 request from the song selection list are ignored here.
     */
    public void onEventMainThread(PermissionEvent event) {
        if (event != null && event.requestCode == 2002) {
            // The join resumes only if JOIN_CHORUS_PERMISSIONS are now granted; otherwise the
            // event does nothing.
            if (InkePermission.hasPermissions(PermissionConfig.JOIN_CHORUS_PERMISSIONS)) {
                checkSongAndJoin();
            }
        }
    }
    /**
     * Inner class, so it reaches the holder's itemView, joinChorusBtn and mikeEntity as they stand
     * when each callback runs.
     */
    final class SongDownloadCallback implements DownloadManager.DownloadCallback {
        @Override
        public final void onSuccess(DownloadManager.DownloadResult downloadInfo) {

            ToastUtils.show(itemView.getContext().getString(R.string.str_ktv_download_success));
            // The shared flag is released before the join request is sent. The cache entry is then
            // stored with downloadInfo.path as both key and value.
            KtvSongListAdapter.setDownloading(false);
            sendChorusAsk();
            SongCacheManager.getInstance().put(downloadInfo.path, downloadInfo.path);
        }

        @Override
        public final void onProgress(float progress) {
            // The join button stays hidden while progress reports arrive, so it cannot be tapped
            // again mid-download.
            joinChorusBtn.setVisibility(View.GONE);
        }

        @Override
        public final void onFail() {
            // On failure the button comes back and the flag is released, so the user can retry or
            // another download can start.
            ToastUtils.show(itemView.getContext().getString(R.string.str_ktv_download_fail));
            joinChorusBtn.setVisibility(View.VISIBLE);
            KtvSongListAdapter.setDownloading(false);
        }
    }

    /**
     * Builds a ChorusAskParam from the room id, the entry id and the main singer id, and sends it
     * through ApiRequest, parsing the reply as BaseModel. The toast shows only for a non-null
     * result.
     */
    private void sendChorusAsk(){
        // The request is skipped when no user is logged in, but the join button is still hidden
        // below.
        if (UserManager.getInstance().getCurrentUser() != null) {
            String roomId = liveModel.room_id;
            String songId = mikeEntity.id;
            int mainId = mikeEntity.main.id;
            KtvNetManager.ChorusAskParam askParam = new KtvNetManager.ChorusAskParam();
            askParam.room_id = roomId;
            askParam.song_id = songId;
            askParam.main_id = mainId;
            JsonHttpResponse askResult = new JsonHttpResponse<>(BaseModel.class);
            ApiRequest.request(askParam, askResult, null).subscribe(new rx.functions.Action1() {
                @Override
                public final void call(Object o) {
                    JsonHttpResponse response = (JsonHttpResponse) o;
                    if (response != null && response.getResult() != null) {
                        ToastUtils.show("");
                    }
                }
            });
        }
        this.joinChorusBtn.setVisibility(View.GONE);
    }

    /**
     * Implemented by the owner to open the application list for an entry. The position identifies
     * the row.
     */
    public interface MikeApplyListener {
        void onLookApply(KtvMikeEntity mikeEntity, int position);
    }
}

/*
 * Lists songs to pick in the KTV room and drives the download of a chosen song. When a row's
 * choose action fires, the adapter checks recording permission and either starts the download or
 * requests permission with code 2002. The resulting PermissionEvent, received while the adapter is
 * registered on EventBus, resumes the download for the last selected holder. A static flag allows
 * one song archive download at a time. SongDownloadListener updates the row's progress, posts a
 * SongDownloadEvent and records tracking data when the archive arrives.
 */
package com.wellara.chorus.ktv.adapter.room;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellara.chorus.R;
import com.wellara.chorus.permission.PermissionConfig;
import com.wellara.chorus.ktv.adapter.holder.KtvSelectSongViewHolder;
import com.wellara.chorus.ktv.entity.room.KtvSongInfoEntity;
import com.wellara.chorus.ktv.event.PermissionEvent;
import com.wellara.chorus.ktv.event.SongDownloadEvent;
import com.wellara.chorus.ktv.model.LiveModel;
import com.wellara.chorus.track.codegen2.TrackRoomSongOrder;
import com.wellara.chorus.utils.DownloadManager;
import com.wellara.chorus.utils.SongCacheManager;
import com.wellara.chorus.utils.ToastUtil;
import com.wellara.chorus.utils.ToastUtils;
import com.wellara.chorus.track.AutoTrack;
import com.quavatro.cyvozo.base.ui.recycleview.adapter.BaseRecyclerAdapter;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.permission.InkePermission;

import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * Ktv点歌列表页适配器
 */
public class KtvSongListAdapter extends BaseRecyclerAdapter {
    /**
     * Static, so it is shared by every instance of this adapter. It is set before the archive
     * download starts and cleared only in SongDownloadListener's onSuccess or onFail.
     */
    private static boolean downloading = false;
    private KtvSelectSongViewHolder.SongClickListener songClickListener;
    Context context;
    /**
     * The holder whose choose or sort action fired last; the handlers for permission results act
     * on this holder.
     */
    KtvSelectSongViewHolder selectedHolder;
    /**
     * Number of rows currently attached; unregistering from EventBus waits until it drops to zero.
     */
    private int attachedCount = 0;
    public String source;
    /**
     * source and liveModel are copied into each song holder when it is created, with source going
     * into the holder's songId, so both must be set before the first rows are created.
     */
    public LiveModel liveModel;

    public KtvSongListAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public final BaseRecycleViewHolder createItemHolder(ViewGroup viewGroup, int viewType) {
        BaseRecycleViewHolder holder = null;
        switch (viewType) {
            // 100000 is the song row type and 100001 the footer type; any other value returns
            // null.
            case 100000:
                View view = this.inflater.inflate(R.layout.item_song_list, viewGroup, false);
                holder = new KtvSelectSongViewHolder(view);

                ((KtvSelectSongViewHolder) holder).liveModel = liveModel;
                ((KtvSelectSongViewHolder) holder).songId = source;
                break;
            case 100001:
                View footerView = this.inflater.inflate(R.layout.view_recycler_footer, viewGroup, false);
                holder = new FootViewHolder(footerView);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BaseRecycleViewHolder viewHolder = (BaseRecycleViewHolder) holder;
        if (viewHolder.getItemViewType() == 100000) {
            List list = this.getItems();
            Object item = list == null || list.size() == 0 ? null : list.get(position);
            viewHolder.bindData(item, position);

            if (viewHolder instanceof KtvSelectSongViewHolder) {
                KtvSelectSongViewHolder songViewHolder = (KtvSelectSongViewHolder) viewHolder;
                songViewHolder.setOnSongViewHolderClickListener(songClickListener);
                // A new choose listener is built on each bind and captures this holder, so
                // selectedHolder always becomes the row whose button was tapped.
                songViewHolder.setOnSongViewChooseSongClickListener(new KtvSelectSongViewHolder.OnChooseSongClickListener() {

                    @Override
                    public void onChooseSong() {
                        selectedHolder = (KtvSelectSongViewHolder) viewHolder;
                        // With RECORD_PERMISSIONS granted, the download starts at once. Otherwise
                        // only the denied subset is requested under code 2002, and
                        // onEventMainThread resumes the download when that result arrives.
                        if (InkePermission.hasPermissions(PermissionConfig.RECORD_PERMISSIONS)) {
                            //有权限
                            startDownload(selectedHolder);
                        } else {

                            String[] permissions = PermissionConfig.getDeniedPermissions(PermissionConfig.RECORD_PERMISSIONS);
                            if (permissions != null) {
                                if (permissions.length > 0) {
                                    ResourceUtils.showToast(R.string.apply_for_permission);
                                    InkePermission.requestPermissions(context, 2002, permissions);
                                }
                            }
                            ToastUtil.show("没有录音权限");
                        }
                    }

                    @Override
                    public void onSortMike() {
                        // Only records the holder; joining the mic queue happens later, in
                        // onEventMainThread for request code 2001, if permission is held then.
                        selectedHolder = (KtvSelectSongViewHolder) viewHolder;
                    }
                });
            }
        } else if (viewHolder.getItemViewType() == 100001) {
            viewHolder.itemView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 下载歌曲
     */
    private void startDownload(KtvSelectSongViewHolder songHolder) {
        //当前歌曲
        KtvSongInfoEntity currentSong = songHolder.currentSong;
        //如果有下载任务正在进行，不进行任何操作
        if (KtvSongListAdapter.isDownloading()) {
            // While any download is active, the method only shows a toast. Otherwise the flag is
            // set before the archive download is queued, so a second tap anywhere is turned away
            // until the callback clears it.
            ToastUtils.show("有任务正在下载中,请稍候再试~");
            return;
        }
        ToastUtils.show("开始下载");
        KtvSongListAdapter.setDownloading(true);
        String zipUrl = currentSong.zip_path;
        // The archive callback is given selectedHolder, which both callers of this method also
        // pass in as songHolder.
        DownloadManager.getInstance().download(zipUrl, new SongDownloadListener(selectedHolder));
        // The song's lyric file goes to the download folder too, where the part picker and the lyric display read it.
        DownloadManager.getInstance().download(currentSong.drc_path, LYRIC_DOWNLOAD);
    }

    /**
     * Callback for the lyric download that takes no action, so that download affects neither the
     * downloading flag nor the row's UI.
     */
    private static final DownloadManager.DownloadCallback LYRIC_DOWNLOAD = new DownloadManager.DownloadCallback() {
        @Override
        public void onSuccess(DownloadManager.DownloadResult result) {
        }

        @Override
        public void onProgress(float rate) {
        }

        @Override
        public void onFail() {
        }
    };

    /**
     * Holds the row that started the download; every UI update and every tracking value is read
     * from that holder's fields.
     */
    final class SongDownloadListener implements DownloadManager.DownloadCallback {

        private KtvSelectSongViewHolder holder;

        public SongDownloadListener(KtvSelectSongViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onSuccess(DownloadManager.DownloadResult downloadResult) {
            ToastUtils.show(holder.itemView.getContext().getString(R.string.str_ktv_download_success));
            holder.downloadProcessTv.setVisibility(View.GONE);
            holder.downloadProcessTv.setText("");

            // The song's currentState is set to 1 and the row position is posted in a
            // SongDownloadEvent. Then the flag is cleared so another song can be chosen.
            holder.currentSong.currentState = 1;
            EventBus.getDefault().post(new SongDownloadEvent(holder.position));
            KtvSongListAdapter.setDownloading(false);

            //点歌
            TrackRoomSongOrder trackRoomSongOrder = new TrackRoomSongOrder();
            trackRoomSongOrder.source = holder.songId;
            trackRoomSongOrder.live_id = holder.liveModel.room_id;
            trackRoomSongOrder.song_id = String.valueOf(holder.currentSong.id);
            AutoTrack.getInstance().track(trackRoomSongOrder, "room_song_order", "click");

            // The downloaded path is stored in SongCacheManager as both key and value.
            SongCacheManager.getInstance().put(downloadResult.path, downloadResult.path);
        }

        @Override
        public void onFail() {
            ToastUtils.show(holder.itemView.getContext().getString(R.string.str_ktv_download_fail));
            holder.downloadProcessTv.setVisibility(View.GONE);
            holder.downloadProcessTv.setText("");

            // Restores the choose button that onProgress hid, then clears the flag so the user can
            // try again.
            holder.chooseBtn.setVisibility(View.VISIBLE);
            KtvSongListAdapter.setDownloading(false);
        }

        @Override
        public void onProgress(float rate) {
            // rate is a fraction: 0.456 gives (int) 45.6 = 45, shown as 45%. The choose button
            // stays hidden for the whole download.
            holder.downloadProcessTv.setText("缓冲..." + (int) (rate * 100) + "%");
            holder.chooseBtn.setVisibility(View.GONE);
            holder.downloadProcessTv.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow((BaseRecycleViewHolder) holder);
        // Each attach increments the count and registers the adapter if needed, so the adapter
        // stays subscribed while at least one row is on screen.
        attachedCount++;
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow((BaseRecycleViewHolder) holder);
        attachedCount--;
        if (attachedCount <= 0 && EventBus.getDefault().isRegistered(this)) {
            // The adapter unregisters only once no holder is still attached.
            EventBus.getDefault().unregister(this);
        }
    }

    public void onEventMainThread(PermissionEvent event) {
        if (event != null) {
            // Code 2002 resumes a pending download, and code 2001 lets the selected holder join
            // the mic queue. Both branches check RECORD_PERMISSIONS again before acting.
            if (event.requestCode == 2002) {
                if (InkePermission.hasPermissions(PermissionConfig.RECORD_PERMISSIONS)) {
                    startDownload(selectedHolder);
                }
            } else if (event.requestCode == 2001) {
                //有权限,进行下一步的操作
                if (InkePermission.hasPermissions(PermissionConfig.RECORD_PERMISSIONS) && selectedHolder != null) {
                    selectedHolder.joinMikeQueue();
                }
            }
        }
    }

    /**
     * 点击事件监听函数
     */
    public void setOnSongViewHolderClickListener(KtvSelectSongViewHolder.SongClickListener listener) {
        this.songClickListener = listener;
    }

    /**
     * The footer's bindData does nothing; onBindViewHolder only makes the footer row visible.
     */
    static class FootViewHolder extends BaseRecycleViewHolder {

        TextView loadMoreText;

        public FootViewHolder(View itemView) {
            super(itemView);
            loadMoreText = (TextView) itemView.findViewById(R.id.load_more_tv);
        }

        @Override
        public void bindData(Object data, int position) {

        }
    }

    public static boolean isDownloading() {
        return downloading;
    }

    public static void setDownloading(boolean downloading) {
        KtvSongListAdapter.downloading = downloading;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position reports 100000, the song row type.
        return 100000;
    }
}

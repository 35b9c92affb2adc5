/*
 * Binds PlaylistItem rows for the local music screen. In mode 0 each row shows an add or added
 * icon, depending on whether PlaylistManager already holds its id; in other modes only source-1
 * rows show a delete icon. Add and added clicks run PlaylistManager's save and delete observables
 * on the main thread. After a result other than -1 they refresh the row and post event 3097, which
 * the playlist dialog listens to. Their subscriptions are collected so that cancelSubscriptions
 * can end them all together.
 */
package com.quavatro.cyvozo.business.audio.playlist.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.recycleview.adapter.BaseRecyclerAdapter;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.business.audio.RadioMusicTracker;
import com.quavatro.cyvozo.business.audio.playlist.data.PlaylistItem;
import com.quavatro.cyvozo.business.audio.playlist.data.PlaylistManager;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.logger.AppLogger;
import com.quavatro.cyvozo.mechanism.event.EventManager;

import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * 本地音乐列表适配器
 */
public class LocalMusicAdapter extends BaseRecyclerAdapter {

    //列表模式
    private int mode;

    /**
     * In RxJava 1, once this composite is unsubscribed, any subscription added to it later is
     * unsubscribed straight away.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((BaseRecycleViewHolder) holder, position);
    }

    public LocalMusicAdapter(Context context){
        super(context);
    }

    /**
     * Redraws every row, because the mode decides which icons each row shows.
     */
    public void setMode(int mode) {
        this.mode = mode;
        notifyDataSetChanged();
    }

    @Override
    public BaseRecycleViewHolder createItemHolder(ViewGroup parent, int type) {
        View view = inflater.inflate(R.layout.local_music_list_item, parent, false);
        return new LocalMusicListItemViewHolder(view);
    }

    public void bindHolder(BaseRecycleViewHolder holder, int position) {
        List<PlaylistItem> allItems = getItems();
        // Skips binding when there are no items, the position is past the end, or the item is
        // null.
        if (allItems == null || allItems.size() == 0 || position > (allItems.size() - 1)) {
            return;
        }
        PlaylistItem item = allItems.get(position);
        if (item == null) {
            return;
        }
        holder.bindData(item, position);

    }

    /**
     * 取消监听
     */
    public void cancelSubscriptions() {
        if (subscriptions != null) {
            subscriptions.unsubscribe();
        }
    }

    /**
     * 本地音乐ViewHolder
     */
    public class LocalMusicListItemViewHolder extends BaseRecycleViewHolder<PlaylistItem> implements View.OnClickListener {
        private TextView songNameView, songAuthorView;
        private ImageView addIcon, sourceIcon, addedIcon, deleteIcon;

        private int position;
        private PlaylistItem track;

        public LocalMusicListItemViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            songNameView = (TextView) itemView.findViewById(R.id.song_name);
            songAuthorView = (TextView) itemView.findViewById(R.id.song_author);

            sourceIcon = (ImageView) itemView.findViewById(R.id.song_source);

            addIcon = (ImageView) itemView.findViewById(R.id.song_add);
            addIcon.setOnClickListener(this);

            addedIcon = (ImageView) itemView.findViewById(R.id.song_added);
            addedIcon.setOnClickListener(this);

            deleteIcon = (ImageView) itemView.findViewById(R.id.song_delete);
            deleteIcon.setOnClickListener(this);
        }

        @Override
        public void bindData(final PlaylistItem item, int adapterPosition) {
            track = item;
            if (item == null) return;

            // Source-0 rows show the source icon. Mode 0 toggles add/added by playlist membership
            // and always hides delete; other modes show delete only for source-1 rows and hide
            // every icon otherwise.
            if (item.source == 0) {
                sourceIcon.setVisibility(View.VISIBLE);
            } else {
                sourceIcon.setVisibility(View.GONE);
            }
            //添加icon显示
            if (mode == 0) {
                //检查是否在歌单里
                if (!TextUtils.isEmpty(track.id) && PlaylistManager.getInstance().hasItem(track.id)) {
                    addIcon.setVisibility(View.GONE);
                    addedIcon.setVisibility(View.VISIBLE);
                } else {
                    addIcon.setVisibility(View.VISIBLE);
                    addedIcon.setVisibility(View.GONE);
                }
                deleteIcon.setVisibility(View.GONE);
            } else if (item.source == 1) {
                addIcon.setVisibility(View.GONE);
                addedIcon.setVisibility(View.GONE);
                deleteIcon.setVisibility(View.VISIBLE);
            } else {
                addIcon.setVisibility(View.GONE);
                addedIcon.setVisibility(View.GONE);
                deleteIcon.setVisibility(View.GONE);
            }
            // The bind-time position is kept for notifyItemChanged in the click callbacks.
            position = adapterPosition;
            songNameView.setText(track.name);
            songAuthorView.setText(track.author);

        }

        @Override
        public void onClick(View v) {
            // Clicks on the row itself match no case, so nothing happens.
            Subscription subscription = null;
            switch (v.getId()) {
                case R.id.song_add:
                    //添加歌单
                    subscription = PlaylistManager.getInstance().saveItem(track)
                            .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribe(new Subscriber() {
                                @Override
                                public void onCompleted() {
                                }

                                @Override
                                public void onError(Throwable e) {
                                    AppLogger.e("onRegisterError:" + e.toString());
                                }

                                @Override
                                public void onNext(Object o) {
                                    handleResult((Integer) o);
                                }

                                public void handleResult(Integer integer) {
                                    // -1 means the item was not saved; any other result redraws
                                    // the row, which now shows the added icon, and notifies
                                    // listeners of event 3097.
                                    if (integer != -1) {
                                        notifyItemChanged(position);
                                        EventManager.getInstance().post(3097, 0, 0, track);
                                        RadioMusicTracker.trackMusicPlus(track, RoomManager.ins().roomId, "radio");
                                    }

                                }
                            });
                    // Kept in the composite so that cancelSubscriptions can stop a save that is
                    // still running.
                    subscriptions.add(subscription);
                    break;
                case R.id.song_added:
                    //删除歌单
                    subscription = PlaylistManager.getInstance().deleteItem(track.id)
                            .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribe(new Subscriber() {
                                @Override
                                public void onCompleted() {
                                }

                                @Override
                                public void onError(Throwable e) {
                                    AppLogger.e("onRegisterError:" + e.toString());
                                }

                                @Override
                                public void onNext(Object o) {

                                    handleResult((Integer) o);

                                }

                                public void handleResult(Integer integer) {
                                    // Same result rule as the add path, but no play-list addition
                                    // is logged.
                                    if (integer != -1) {
                                        notifyItemChanged(position);
                                        EventManager.getInstance().post(3097, 0, 0, track);

                                    }
                                }
                            });
                    subscriptions.add(subscription);
                    break;
                case R.id.song_delete:
                    // Runs synchronously with no subscription, and the row is not redrawn here.
                    PlaylistManager.getInstance().removeItem(track.id);
                    break;
            }
        }
    }
}

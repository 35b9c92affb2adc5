/*
 * Shows the room's playlist in a RecyclerView and passes row actions to an
 * OnPlaylistActionListener. onBindViewHolder sends each position through bindItem, which hands the
 * PlaylistItem to the row holder. The holder draws the selected song with a playing icon, animated
 * while PlaylistManager reports isReported, and gives the other songs a delete icon. Tapping
 * delete asks PlaylistManager to remove the song. Tapping a row makes it the only selected item
 * and redraws the list. Delete subscriptions are collected in one CompositeSubscription owned by
 * the adapter.
 */
package com.quavatro.cyvozo.business.audio.playlist.ui;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.recycleview.adapter.BaseRecyclerAdapter;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.base.ui.recycleview.helper.OnItemClickListener;
import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.business.audio.playlist.data.PlaylistItem;
import com.quavatro.cyvozo.business.audio.playlist.data.PlaylistManager;
import com.quavatro.cyvozo.logger.AppLogger;

import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * 房间内播放列表的Adapter
 */

public class AudioRoomPlaylistAdapter extends BaseRecyclerAdapter<PlaylistItem> {
    private OnPlaylistActionListener listener;
    private CompositeSubscription subscriptions;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((BaseRecycleViewHolder) holder, position);
    }

    public AudioRoomPlaylistAdapter(Context context, OnPlaylistActionListener listener) {
        super(context);
        this.listener = listener;
        subscriptions = new CompositeSubscription();
    }

    @Override
    public BaseRecycleViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View inflate = inflater.inflate(R.layout.playlist_item, parent, false);
        return new AudioRoomPlaylistItemViewHolder(inflate);
    }

    /**
     * An empty or null list, a position past the end and a null item all bind nothing, so the
     * holder keeps its old contents.
     */
    public void bindItem(BaseRecycleViewHolder holder, int position) {
        List<PlaylistItem> items = getItems();
        if (items == null || items.size() == 0 || position > items.size() - 1) {
            return;
        }
        PlaylistItem item = items.get(position);
        if (item == null) return;
        holder.bindData(item, position);
    }

    public class AudioRoomPlaylistItemViewHolder extends BaseRecycleViewHolder<PlaylistItem> implements View
            .OnClickListener, OnItemClickListener {
        private PlaylistItem song;
        private ImageView playingIcon;
        private TextView nameText;
        private TextView authorText;
        private ImageView deleteIcon;
        private int position;

        /**
         * Kept so that a holder rebound to a selected song that is not reported can stop the
         * drawable it started earlier.
         */
        private AnimationDrawable animation;

        public AudioRoomPlaylistItemViewHolder(View view) {
            super(view);

            // The row and its delete icon both go to onClick below, which acts only on the delete
            // icon's id. Row taps reach onItemClick through the holder being passed to the
            // adapter's setOnItemClick.
            view.setOnClickListener(this);
            playingIcon = (ImageView) view.findViewById(R.id.song_playing_icon);
            nameText = (TextView) view.findViewById(R.id.song_name);
            authorText = (TextView) view.findViewById(R.id.song_author);
            deleteIcon = (ImageView) view.findViewById(R.id.song_delete);
            deleteIcon.setOnClickListener(this);
            AudioRoomPlaylistAdapter.this.setOnItemClick(this);
        }

        @Override
        public void bindData(PlaylistItem item, int p) {
            song = item;
            position = p;
            if (item == null) return;
            // Only the selected row shows the playing icon and hides its delete icon, so the
            // playing song cannot be deleted from its row.
            if (item.selected) {
                playingIcon.setVisibility(View.VISIBLE);
                if (PlaylistManager.getInstance().isReported()) {
                    playingIcon.setBackgroundResource(R.drawable.audio_playlist_playing_anim);
                    animation = (AnimationDrawable) playingIcon.getBackground();
                    // When the background already holds this drawable and it is running, the check
                    // keeps a rebind, for example after notifyDataSetChanged, from restarting it.
                    if (!animation.isRunning()) {
                        animation.setOneShot(false);
                        animation.start();
                    }
                } else {
                    if (animation != null) {
                        animation.stop();
                        animation = null;
                    }
                    playingIcon.setBackgroundResource(R.drawable.audio_playlist_playing1);
                }
                nameText.setTextColor(ContextUtils.getAppContext().getResources().getColor(R.color.inke_color_1));
                deleteIcon.setVisibility(View.GONE);
            } else {
                playingIcon.setVisibility(View.GONE);
                nameText.setTextColor(ContextUtils.getAppContext().getResources().getColor(R.color.inke_color_100));
                deleteIcon.setVisibility(View.VISIBLE);
            }
            nameText.setText(song.name);
            authorText.setText(song.author);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.song_delete) {
                // The adapter position is read at tap time because the delete result arrives later
                // on the main thread, when the holder may already show another row.
                final int removedPosition = getAdapterPosition();
                Subscription subscription = PlaylistManager.getInstance().deleteItem(song.id)
                        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Subscriber() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                AppLogger.log("onRegisterError:" + e.toString());
                            }

                            @Override
                            public void onNext(Object o) {
                                handleDeleteResult((Integer) o);
                            }

                            public void handleDeleteResult(Integer result) {
                                AppLogger.log("onNext:" + result);
                                // A result of -1 stops here. Otherwise the row at the adapter
                                // position read when delete was tapped is announced as removed, and
                                // then the listener is told.
                                if (result == -1) {
                                    return;
                                }
                                //执行删除
                                notifyItemRemoved(removedPosition);
                                listener.onSongRemoved(song);
                            }
                        });
                // Each delete request is added to the adapter's CompositeSubscription rather than
                // being kept by the holder.
                subscriptions.add(subscription);
            }
        }

        /**
         * The listener hears about the tap first. Then every other item with a non-empty id is
         * unselected and this song is selected: if A was selected and B is tapped, A becomes false
         * and B true. Items with a null or empty id keep their flag. notifyDataSetChanged rebinds
         * every row so the icons and colours match.
         */
        @Override
        public void onItemClick(View item, BaseRecycleViewHolder holder, int position) {
            if (listener != null) {
                listener.onSongSelected(song, position);
            }
            for (PlaylistItem temp : getItems()) {
                if (null == temp || TextUtils.isEmpty(temp.id)) {
                    continue;
                }
                if (!temp.id.equals(song.id)) {
                    temp.selected = false;
                }
            }
            song.selected = true;
            notifyDataSetChanged();
        }
    }

    public interface OnPlaylistActionListener {
        void onSongSelected(PlaylistItem item, int pos);

        /**
         * 列表歌被删除了
         */
        void onSongRemoved(PlaylistItem item);
    }
}

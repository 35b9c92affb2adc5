/*
 * Adapter for the hall list that binds each room entry into a card with a title, the current song,
 * the host portrait, the audience count and guest portraits. `onBindViewHolder` checks the
 * position against the item list and hands the entry to `CellHolder.bindData`. `bindData` picks
 * one of three background sets by position and fills the texts and images. It also attaches a
 * click listener that reports the bound entry to the adapter's `itemClickListener`.
 */
package com.wellara.chorus.ktv.hall.adapter;

import android.content.Context;
import android.graphics.Typeface;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.wellara.chorus.R;
import com.wellara.chorus.ktv.hall.entity.HomeHallEntity;
import com.wellara.chorus.utils.FontManager;
import com.wellara.chorus.utils.image.ChorusImageLoader;
import com.quavatro.cyvozo.base.ui.recycleview.adapter.BaseRecyclerAdapter;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;

import java.util.ArrayList;
import java.util.List;

public class HomeHallAdapter extends BaseRecyclerAdapter {

    public ArrayList<Integer> positions = new ArrayList<>();
    /**
     * Stays null until `setOnItemClickListener` is called; clicks are then ignored.
     */
    OnItemClickListener itemClickListener;

    @Override
    public final BaseRecycleViewHolder createItemHolder(ViewGroup parent, int viewType) {
        return new CellHolder(inflater.inflate(R.layout.home_hall_item, parent, false));
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        itemClickListener = l;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BaseRecycleViewHolder viewHolder = (BaseRecycleViewHolder) holder;
        List<HomeHallEntity.Data> list = getItems();
        // Skips binding when the list is empty or the position is past its end; with 5 items,
        // position 5 fails `5 <= 4`. Null entries are skipped as well.
        if (list != null && list.size() != 0 && position <= list.size() - 1) {
            HomeHallEntity.Data data = list.get(position);
            if (data != null) {
                viewHolder.bindData(data, position);
            }
        }
    }

    public HomeHallAdapter(Context context) {
        super(context);
    }

    public interface OnItemClickListener {
        void onItemClick(HomeHallEntity.Data item);
    }

    class CellHolder extends BaseRecycleViewHolder {

        ArrayList<SimpleDraweeView> audienceViews = new ArrayList<>();
        /**
         * These initializers run after `super(view)` returns, so `itemView` is already set when
         * they look up child views.
         */
        View rootView = itemView.findViewById(R.id.root);
        View shadeView = itemView.findViewById(R.id.shade);
        TextView titleView = (TextView) itemView.findViewById(R.id.tv_title);
        TextView singView = (TextView) itemView.findViewById(R.id.tv_sing);
        TextView singNameView = (TextView) itemView.findViewById(R.id.tv_sing_name);
        TextView singerNumView;
        ImageView faceView = (ImageView) itemView.findViewById(R.id.iv_face);

        SimpleDraweeView hostPortrait = (SimpleDraweeView) itemView.findViewById(R.id.user_portrait_host);
        SimpleDraweeView guest1Portrait = (SimpleDraweeView) itemView.findViewById(R.id.user_portrait_guest1);
        SimpleDraweeView guest2Portrait = (SimpleDraweeView) itemView.findViewById(R.id.user_portrait_guest2);
        SimpleDraweeView guest3Portrait = (SimpleDraweeView) itemView.findViewById(R.id.user_portrait_guest3);

        public CellHolder(View view) {
            super(view);

            // The typeface is fetched once per holder when it is created, not on each bind.
            Typeface typeface = FontManager.getInstance().getTypeface(itemView.getContext().getAssets(), "KometProHeavyItalic.ttf");
            singerNumView = (TextView) itemView.findViewById(R.id.tv_singer_num);
            singerNumView.setTypeface(typeface);
        }

        @Override
        public final void bindData(final Object item, int position) {
            final HomeHallEntity.Data data = (HomeHallEntity.Data) item;
            if (data == null) {
                return;
            }


            // Backgrounds cycle every three rows; position 4 gives 4 % 3 = 1, the second set. The
            // default branch is reached only for a negative position and matches case 0.
            switch (position % 3) {
                case 0:
                    rootView.setBackgroundResource(R.drawable.home_hall_1_bg);
                    shadeView.setBackgroundResource(R.drawable.ktv_home_hall_bg1);
                    faceView.setBackgroundResource(R.drawable.ktv_home_item_face1);
                    break;

                case 1:
                    rootView.setBackgroundResource(R.drawable.home_hall_2_bg);
                    shadeView.setBackgroundResource(R.drawable.ktv_home_hall_bg2);
                    faceView.setBackgroundResource(R.drawable.ktv_home_item_face2);
                    break;

                case 2:
                    rootView.setBackgroundResource(R.drawable.home_hall_3_bg);
                    shadeView.setBackgroundResource(R.drawable.ktv_home_hall_bg3);
                    faceView.setBackgroundResource(R.drawable.ktv_home_item_face3);
                    break;

                default:
                    rootView.setBackgroundResource(R.drawable.home_hall_1_bg);
                    shadeView.setBackgroundResource(R.drawable.ktv_home_hall_bg1);
                    faceView.setBackgroundResource(R.drawable.ktv_home_item_face1);
            }

            // An empty name leaves the title view's text as it was.
            if (!TextUtils.isEmpty(data.name)) {
                titleView.setText(data.name);
            }
            // Without a song name, the song text is cleared and the prompt text replaces the
            // now-playing label.
            if (data.song != null && !TextUtils.isEmpty(data.song.name)) {
                singNameView.setText(data.song.name);
                singView.setText("正在播放：");
            } else {
                singNameView.setText("");
                singView.setText("等你点歌");
            }

            // The host image is loaded at 34x34 with `default_head` as the placeholder, and only
            // when the creator has a portrait.
            if (data.creator != null && !TextUtils.isEmpty(data.creator.portrait)) {
                ChorusImageLoader.loadImage(data.creator.portrait, hostPortrait, R.drawable.default_head, 34, 34);
            }

            audienceViews = new ArrayList<SimpleDraweeView>();
            audienceViews.add(guest1Portrait);
            audienceViews.add(guest2Portrait);
            audienceViews.add(guest3Portrait);

            if (data.audience != null) {
                singerNumView.setText(String.valueOf(data.audience.num));
            }
            // All guest views are hidden before any are shown, so a recycled card does not keep
            // guests from the row it showed before.
            for (SimpleDraweeView imageView : audienceViews) {
                imageView.setVisibility(View.GONE);
            }

            if (data.audience != null && !(data.audience.users == null || data.audience.users.isEmpty())) {
                // Shows at most two guests: the bound is min(size, 2). With 5 users, slots 0 and 1
                // are filled; with 1 user, only slot 0. The third guest view always stays hidden.
                for (int i=0; i < ((data.audience.users.size() < 2) ? data.audience.users.size() : 2); i++) {
                    audienceViews.get(i).setVisibility(View.VISIBLE);
                    ChorusImageLoader.loadImage(data.audience.users.get(i).portrait, audienceViews.get(i), R.drawable.default_head, 25, 25);
                }
            }

            // A new listener is attached on each bind, capturing this row's entry. The adapter's
            // listener is read at click time, so a listener set after binding still receives
            // clicks.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    if (HomeHallAdapter.this.itemClickListener != null) {
                        HomeHallAdapter.this.itemClickListener.onItemClick(data);
                    }
                }
            });
        }

    }
}

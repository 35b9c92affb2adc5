/*
 * Binds one emoji model per RecyclerView cell and sizes each cell so that the configured number of
 * columns fills the configured width. Holders are inflated from a fixed item layout and filled
 * with the model's picture and name, while the item list and click handling come from the base
 * adapter.
 */
package com.quavatro.cyvozo.wall;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.recycleview.adapter.BaseRecyclerAdapter;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.mechanism.image2.PicLoader;
import com.quavatro.cyvozo.req.EmojiResourceModel;

class EmojiItemAdapter extends BaseRecyclerAdapter {

    private EmojiWallView.Options options;

    EmojiItemAdapter(Context context, EmojiWallView.Options options) {
        super(context);

        this.options = options;
    }


    @Override
    public BaseRecycleViewHolder createItemHolder(ViewGroup viewGroup, int viewType) {
        View view = inflater.inflate(R.layout.inke_item_emoji, viewGroup, false);
        return new EmojiViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Routes the framework callback through bindItem, which hands the item at this position to
        // the holder's bindData.
        bindItem((BaseRecycleViewHolder) viewHolder, position);
    }

    public void bindItem(BaseRecycleViewHolder viewHolder, int position) {
        viewHolder.bindData(getItems().get(position), position);
    }

    private class EmojiViewHolder extends BaseRecycleViewHolder<EmojiResourceModel> {

        private SimpleDraweeView icon;

        private TextView name;

        EmojiViewHolder(View view) {
            super(view);

            ViewGroup.LayoutParams params = view.getLayoutParams();
            // This is integer division, so a width of 1080 with 6 columns gives 180 px cells. With
            // 7 columns each cell is 154 px, and the leftover 2 px stay unused.
            params.width = options.width / options.columns;
            view.setLayoutParams(params);

            icon = (SimpleDraweeView) findView(com.wellara.chorus.R.id.iv_icon);
            name = (TextView) findView(R.id.tv_name);
        }

        @Override
        public void bindData(final EmojiResourceModel emoji, int position) {
            PicLoader.loadPicDp(emoji.pic, icon, 0, 36, 36);
            name.setText(emoji.name);
        }
    }
}

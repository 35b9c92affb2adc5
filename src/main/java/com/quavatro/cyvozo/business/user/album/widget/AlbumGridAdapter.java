/*
 * Draws album slots as square grid tiles, one per AlbumItem in a list shared with AlbumView, which
 * changes that list and then calls notifyDataSetChanged. An empty pic draws the add icon;
 * otherwise the picture loads, with a mask over it when state is not 1. Tapping a tile reports its
 * position and whether it held a photo.
 */
package com.quavatro.cyvozo.business.user.album.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.display.DensityUtil;
import com.quavatro.cyvozo.business.user.album.model.AlbumItem;
import com.quavatro.cyvozo.fresco.widget.SafetySimpleDraweeView;
import com.quavatro.cyvozo.mechanism.image2.ImageLoader;
import com.quavatro.cyvozo.mechanism.image2.PicLoader;

import java.util.ArrayList;

/**
 * 相册Adapter
 */

public class AlbumGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * 数据
     */
    private ArrayList<AlbumItem> items;

    /**
     * 上下文
     */
    private Context context;

    /**
     * 每一项宽度
     */
    private int itemWidth;
    private int margin;

    /**
     * 点击事件接口
     */
    private AlbumView.OnItemClickListener itemClickListener;


    /**
     * 构造
     *
     * @param context 上下文
     * @param items   数据
     */
    public AlbumGridAdapter(Context context, ArrayList<AlbumItem> items) {
        this.context = context;
        this.items = items;
        // Screen width less dip2px of 42, split into three columns; with a 1080-pixel screen and
        // dip2px returning 126, each tile is (1080 - 126) / 3 = 318 pixels square.
        itemWidth = (DensityUtil.getScreenWidth(context) - DensityUtil.
                dip2px(this.context, 42.0F)) / 3;
        margin = DensityUtil.dip2px(this.context, 5.0F);
    }

    /**
     * Only one view type is used, so every holder is a TextViewHolder and the cast in
     * onBindViewHolder holds.
     */
    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.album_edit_recycler_item, parent, false);
        return new TextViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        TextViewHolder textViewHolder = (TextViewHolder) holder;

        /**
         * 每个Item宽高
         */
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams
                (itemWidth, itemWidth);
        layoutParams.topMargin = margin;
        // Thumbnail and mask get the same square params, so the mask covers the picture exactly.
        textViewHolder.thumbnail.setLayoutParams(layoutParams);
        textViewHolder.mattLayout.setLayoutParams(layoutParams);

        /**
         * 蒙版隐藏
         */
        textViewHolder.mattLayout.setVisibility(View.GONE);

        /**
         * 是加号？空图片加载默认图
         */
        final boolean hasPhoto;
        // An empty pic marks the add tile, which reports hasPhoto as false.
        if (items.get(position).pic.equals("")) {
            hasPhoto = false;
            ImageLoader.loadResource(textViewHolder.thumbnail, R.drawable.ic_album_add, true);
        } else {
            hasPhoto = true;
            /**
             * 未通过审核时显示蒙版
             */
            if (items.get(position).state != 1) {
                textViewHolder.mattLayout.setVisibility(View.VISIBLE);
            }
            String url = items.get(position).pic;
            PicLoader.loadPic(url, textViewHolder.thumbnail, R.drawable.default_icon_3, itemWidth, itemWidth);
        }
        // Position and hasPhoto are captured at bind time; they stay current because AlbumView
        // calls notifyDataSetChanged after each change, which rebinds every tile.
        textViewHolder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is read at click time, so one set after binding still receives
                // taps.
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(view, position, hasPhoto);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * 其他图片holder
     */
    public class TextViewHolder extends RecyclerView.ViewHolder {

        SafetySimpleDraweeView thumbnail;
        RelativeLayout mattLayout;

        public TextViewHolder(View itemView) {
            super(itemView);
            thumbnail = (SafetySimpleDraweeView) itemView.findViewById(R.id.subject_title);
            mattLayout = (RelativeLayout) itemView.findViewById(R.id.album_item_matt_layout);
        }
    }

    /**
     * 设置点击事件
     */
    public void setOnItemClickListener(AlbumView.OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

}

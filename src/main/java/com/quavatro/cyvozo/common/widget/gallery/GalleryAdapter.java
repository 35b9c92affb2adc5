/*
 * Binds GalleryMediaItem cells for the gallery grid and owns the ordered selection. Each item's
 * type picks the cell: 1 an image cell with a numbered select badge, 2 a video cell, anything else
 * a plain image cell. Tapping a cell body reports it through GalleryItemListener.onItemClick;
 * tapping an image's select frame toggles it in selectedItems, whose order gives each badge its
 * number. The limit is 9 minus the count given to setInitialSelected. Once it is reached,
 * unselected images are disabled and covered, and videos are disabled whenever anything is
 * selected.
 */
package com.quavatro.cyvozo.common.widget.gallery;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.display.DensityUtil;
import com.quavatro.cyvozo.base.ui.recycleview.adapter.BaseRecyclerAdapter;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.base.utils.ActivityUtils;
import com.quavatro.cyvozo.base.utils.android.ClickUtil;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtil;
import com.quavatro.cyvozo.business.user.account.ui.view.LoadingToast;
import com.quavatro.cyvozo.mechanism.image.FrescoImageLoader;
import com.quavatro.meelivevideo.VideoManager;

import java.util.ArrayList;
import java.util.List;

public class GalleryAdapter extends BaseRecyclerAdapter {
    private rx.subscriptions.CompositeSubscription subscriptions = new rx.subscriptions.CompositeSubscription();

    /**
     * Decode size for thumbnails is half a column width, e.g. a 1080 px wide screen gives 1080 / 3
     * / 2 = 180 px.
     */
    private int thumbSize = DensityUtil.getScreenWidth(ActivityUtils.getContext()) / 3 / 2;
    private GalleryItemListener itemListener;
    private VideoManager videoManager;
    /**
     * Insertion order is the order shown on the badges; the activity reads this list directly when
     * returning results.
     */
    private List<GalleryMediaItem> selectedItems = new ArrayList<>();
    private int initialSelected = 0;
    /**
     * Starts at 9 and is lowered by setInitialSelected.
     */
    private int maxSelectable = 9;

    public Object getDataAt(int position) {
        return getItem(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((BaseRecycleViewHolder<GalleryMediaItem>) holder, position);
    }

    public interface GalleryItemListener {
        void onSelectedCountChanged(int size);
        void onItemClick(int position, GalleryMediaItem holder);
    }

    public GalleryAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseRecycleViewHolder createItemHolder(ViewGroup viewGroup, int viewType) {
        switch (viewType) {
            case 1:
                return new ImageHolder(inflater.inflate(R.layout.gallery_item_image, viewGroup, false));
            case 2:
                return new VideoHolder(inflater.inflate(R.layout.gallery_item_video, viewGroup, false));
            default:
                return new BaseHolder(inflater.inflate(R.layout.gallery_item_image, viewGroup, false));
        }
    }

    /**
     * Returns null for positions past the end or for an empty list instead of throwing, so binding
     * and clicks receive null for missing data.
     */
    public GalleryMediaItem getItem(int position) {
        List<GalleryMediaItem> items = getItems();
        GalleryMediaItem item = null;
        if (!CollectionUtil.isEmpty(items) && position < items.size()) {
            item = items.get(position);
        }
        return item;
    }

    public void bindHolder(BaseRecycleViewHolder<GalleryMediaItem> holder, int position) {
        GalleryMediaItem item = getItem(position);
        holder.bindData(item, position);
    }

    /**
     * The view type is the item's own type field; null or missing items get 0, which
     * createItemHolder maps to a plain BaseHolder.
     */
    @Override
    public int getItemViewType(int position) {
        List<GalleryMediaItem> items = getItems();
        if (!CollectionUtil.isEmpty(items) && position < items.size()) {
            GalleryMediaItem item = items.get(position);
            if (item == null) {
                return 0;
            }
            return item.type;
        }
        return 0;
    }

    @Override
    public int getItemCount() {
        List<GalleryMediaItem> items = getItems();
        return items == null ? 0 : items.size();
    }

    public void setInitialSelected(int initialSelected) {
        this.initialSelected = initialSelected;
        // e.g. 2 chosen before gives 7; 9 gives 0, and since an empty selection already has size
        // 0, every unselected image then binds as disabled.
        maxSelectable = 9 - initialSelected;
    }

    public void setOnItemClickListener(GalleryItemListener listener) {
        this.itemListener = listener;
    }

    public List<GalleryMediaItem> getSelectedItems() {
        return selectedItems;
    }

    /**
     * The given list becomes the live selection that later toggles add to and remove from.
     */
    public void setSelectedItems(List<GalleryMediaItem> items) {
        this.selectedItems = items;
    }

    /**
     * Calling it again, as finish and onDestroy both do, just repeats the unsubscribe and the
     * nulling.
     */
    public void release() {
        if (subscriptions != null) {
            subscriptions.unsubscribe();
        }
        if (videoManager != null) {
            videoManager = null;
        }
    }

    public class ImageHolder extends BaseHolder {
        private TextView selectIndex;
        private FrameLayout selectFrame;

        public ImageHolder(View itemView) {
            super(itemView);
            selectFrame = (FrameLayout) findView(R.id.select_frame);
            selectIndex = (TextView) findView(R.id.tv_select);
        }

        @Override
        public void bindData(GalleryMediaItem item, int position) {
            super.bindData(item, position);
            if (item == null) {
                return;
            }
            // The path is read as a local file and decoded at thumbSize square into Fresco's
            // small-image cache.
            FrescoImageLoader.loadImage(image, "file://" + item.picUrl, thumbSize, thumbSize, ImageRequest.CacheChoice.SMALL);
            // maxSelect holds the current number selected; when it equals maxSelectable the
            // selection is full.
            final int maxSelect = selectedItems.size();
            boolean allSelected = (maxSelect == maxSelectable);
            // disable and the cover are reset on every bind because holders are recycled and the
            // full state can change between binds; only unselected items get disabled when full.
            item.disable = false;
            cover.setVisibility(View.GONE);
            if (!item.isSelected) {
                selectIndex.setSelected(false);
                selectIndex.setText("");
                if (allSelected) {
                    item.disable = true;
                    cover.setVisibility(View.VISIBLE);
                }
            } else {
                selectIndex.setSelected(true);
                // The badge number is the 1-based place in the selection, e.g. the third item
                // picked shows 3.
                int index = selectedItems.indexOf(item) + 1;
                selectIndex.setText(String.valueOf(index));
            }
            selectFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ClickUtil.isFastClick(v)) {
                        return;
                    }
                    // A disabled cell cannot be toggled; the limit toast appears only while the
                    // selection is actually full.
                    if (item.disable) {
                        if (maxSelectable == selectedItems.size()) {
                            LoadingToast.show(ActivityUtils.getString(R.string.issue_image_limit_tip,
                                    maxSelectable));
                        }
                        return;
                    }
                    boolean isSelected = item.isSelected;
                    item.isSelected = !isSelected;
                    if (!isSelected) {
                        selectedItems.add(item);
                        int size = selectedItems.size();
                        // Reaching the limit disables every other unselected image, and the first
                        // pick disables all videos, so both need a full refresh; any other pick
                        // changes only this cell.
                        if (size == maxSelectable || size == 1) {
                            notifyDataSetChanged();
                        } else {
                            notifyItemChanged(getAdapterPosition());
                        }
                    } else {
                        int size = selectedItems.size();
                        int idx = selectedItems.indexOf(item);
                        // Removing any pick but the last renumbers later badges, e.g. dropping B
                        // from [A, B, C] turns C's 3 into 2; leaving the full state re-enables
                        // images and emptying the list re-enables videos, so those cases redraw
                        // everything.
                        if (idx != size - 1 || size == maxSelectable || size == 1) {
                            selectedItems.remove(item);
                            notifyDataSetChanged();
                        } else {
                            selectedItems.remove(item);
                            notifyItemChanged(getAdapterPosition());
                        }
                    }
                    // Reported after every toggle so the activity can update the complete button's
                    // count.
                    if (itemListener != null) {
                        itemListener.onSelectedCountChanged(selectedItems.size());
                    }
                }
            });
        }
    }


    public class BaseHolder extends BaseRecycleViewHolder<GalleryMediaItem> {
        protected View cover;
        protected SimpleDraweeView image;

        public BaseHolder(View itemView) {
            super(itemView);
            image = (SimpleDraweeView) findView(com.quavatro.cyvozo.common.R.id.image);
            cover = findView(R.id.cover);
        }

        @Override
        public void bindData(final GalleryMediaItem item, int position) {
            // getAdapterPosition is read at click time, so the reported position is the cell's
            // current one, not the one it was bound at.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ClickUtil.isFastClick(v)) {
                        return;
                    }
                    if (itemListener != null) {
                        itemListener.onItemClick(getAdapterPosition(), item);
                    }
                }
            });
        }
    }

    public class VideoHolder extends BaseHolder {

        private TextView durationView;

        public VideoHolder(View itemView) {
            super(itemView);
            durationView = (TextView) findView(R.id.tv_time);
        }

        @Override
        public void bindData(GalleryMediaItem item, int position) {
            super.bindData(item, position);
            if (item == null) {
                return;
            }
            item.disable = false;
            cover.setVisibility(View.GONE);
            // Any current selection, any count chosen before this screen, or a durationLimit flag
            // greys a video out; its click still opens the preview through BaseHolder.
            if (!CollectionUtil.isEmpty(selectedItems) || initialSelected != 0 || item.durationLimit) {
                item.disable = true;
                cover.setVisibility(View.VISIBLE);
            }
        }

    }
}

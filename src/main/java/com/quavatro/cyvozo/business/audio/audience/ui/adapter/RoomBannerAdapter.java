/*
 * Feeds banner items to a RecyclerView. setItems replaces the backing list and notifies the view.
 * onCreateViewHolder inflates one room_banner_item row per holder. onBindViewHolder shows the
 * item's picture in a fixed 77dp square and hides the campaign text. A click on a row goes to the
 * registered OnBannerClickListener with the position and model from that bind.
 */
package com.quavatro.cyvozo.business.audio.audience.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.util.DisplayUtils;
import com.quavatro.cyvozo.business.main.home.model.entity.BannerItemModel;

import java.util.ArrayList;
import java.util.List;

public class RoomBannerAdapter extends RecyclerView.Adapter {

    /**
     * setItems copies entries into this list rather than keeping the caller's list. getItems
     * returns this same instance, so changes made through it do not call notifyDataSetChanged.
     */
    private ArrayList<BannerItemModel> items = new ArrayList<>();
    private OnBannerClickListener bannerClickListener;

    @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindBannerViewHolder((BannerViewHolder) holder, position);
    }

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        return createBannerViewHolder(parent, i);
    }

    /**
     * Clearing before adding leaves exactly the entries of data. A null data throws from addAll
     * after the list has already been cleared.
     */
    public void setItems(List<BannerItemModel> data) {
        items.clear();
        items.addAll(data);
        notifyDataSetChanged();
    }

    public ArrayList<BannerItemModel> getItems() {
        return items;
    }

    public BannerViewHolder createBannerViewHolder(ViewGroup parent, int viewType) {
        return BannerViewHolder.create(parent);
    }

    public void bindBannerViewHolder(BannerViewHolder holder, int position) {
        if (items == null || items.isEmpty()) return;
        // The modulo maps any position back into the list. Since getItemCount returns the list
        // size, the index equals the position here; for example, position 2 of 3 items gives index
        // 2.
        final int index = position % items.size();
        final BannerItemModel model = items.get(index);
        Context context = holder.itemView.getContext();

        // The size is set again on every bind, so a recycled holder always gets a 77dp square
        // converted to pixels for this device.
        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(DisplayUtils.dp2px(context, 77f), DisplayUtils.dp2px(context, 77f));
        holder.image.setLayoutParams(imageParams);

        // The campaign text is hidden on every bind, so a reused row never shows it.
        holder.campaignData.setVisibility(View.GONE);

        holder.image.setImageURI(model.pic);

        // The lambda captures the position and model from this bind, and the listener later
        // receives those values.
        holder.itemView.setOnClickListener(v -> onItemClick(position, model, v));
    }

    /**
     * The view argument is not read, and a click with no listener set is dropped.
     */
    private void onItemClick(int position, BannerItemModel model, View view) {
        if (bannerClickListener != null) bannerClickListener.onBannerClick(position, model);
    }

    @Override public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public void setOnBannerClickListener(OnBannerClickListener bannerClickListener) {
        this.bannerClickListener = bannerClickListener;
    }

    public interface OnBannerClickListener {
        void onBannerClick(int position, BannerItemModel bannerItemModel);
    }

    public static class BannerViewHolder extends RecyclerView.ViewHolder {

        public SimpleDraweeView image;
        public TextView campaignData;

        public BannerViewHolder(View itemView) {
            super(itemView);

            this.image = (SimpleDraweeView) itemView.findViewById(R.id.item_image_view);
            this.campaignData = (TextView) itemView.findViewById(R.id.campaign_data);
        }

        public static BannerViewHolder create(ViewGroup parent) {
            // attachToRoot is false because RecyclerView adds the row to the parent itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.room_banner_item, parent, false);
            return new BannerViewHolder(view);
        }
    }


}

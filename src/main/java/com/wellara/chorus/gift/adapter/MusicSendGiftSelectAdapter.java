/*
 * Lists linked users as avatar rows sorted by slot and tracks one selected row for sending a gift.
 * Data enters through the constructor and addLinks. updateSelection and onClick then keep each
 * model's isSelect flag and the shared selectedPosition index pointing at the same row. onClick
 * needs the RecyclerView stored by onAttachedToRecyclerView to turn a tapped view into a position,
 * and it reports each new choice to OnItemSelectListener. The public sendMode flag decides in
 * onBindViewHolder whether rows show the selection ring or a covering mask.
 */
package com.wellara.chorus.gift.adapter;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.wellara.chorus.R;
import com.wellara.chorus.gift.model.LiveLinkModel;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.wellara.chorus.utils.image.ImageUrlResizer;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MusicSendGiftSelectAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    public List<LiveLinkModel> links = new ArrayList<>();
    /**
     * Index into links of the selected row, or -1 when no row is selected.
     */
    public int selectedPosition;
    public DataChangeListener changeListener;

    private RecyclerView recyclerView;
    private Context context;
    private OnItemSelectListener itemListener;
    /**
     * Read only while binding, so a change shows only after the rows are redrawn.
     */
    public boolean sendMode;

    public MusicSendGiftSelectAdapter(Context context, int selectedUserId, List<LiveLinkModel> links, OnItemSelectListener onItemSelectListener, DataChangeListener changeListener) {
        this.context = context;
        this.links.clear();
        // links starts as an empty list, so this copy runs unless the argument is null or empty.
        // addLinks is final, so no subclass override runs from the constructor.
        this.addLinks(links);
        this.itemListener = onItemSelectListener;
        this.changeListener = changeListener;

        this.updateSelection(this.links, selectedUserId);
    }

    /**
     * Clears every isSelect flag, then flags the row whose user id equals selectedUserId. With ids
     * 5, 7, 9 and selectedUserId 7, selectedPosition becomes 1. A value of -1 picks row 0, and no
     * match leaves -1. Each model must have a non-null user. If several rows share the id, all of
     * them are flagged and selectedPosition ends on the last one.
     */
    private void updateSelection(List<LiveLinkModel> links, int selectedUserId) {
        this.selectedPosition = -1;
        for (int i = 0; i < links.size(); i++) {
            LiveLinkModel model = links.get(i);
            if (model.isSelect) {
                model.isSelect = false;
            }
            if (model.user.id == selectedUserId) {
                model.isSelect = true;
                selectedPosition = i;
            }

            // -1时默认选择第一个连麦者
            if (selectedUserId == -1 && i == 0) {
                model.isSelect = true;
                selectedPosition = 0;
            }
        }
    }


    /**
     * Null or empty input is ignored. New links are merged and the whole list re-sorted by slot,
     * e.g. slots 3, 1, 2 become 1, 2, 3; equal slots keep their order. selectedPosition then
     * follows the row marked selected (-1 if none) and the list is redrawn.
     */
    public final void addLinks(List<LiveLinkModel> links) {
        if (this.links == null || CollectionUtils.isEmpty(links) == true) {
            return;
        }
        this.links.addAll(links);
        Collections.sort(this.links, new Comparator() {

            @Override
            public int compare(Object o1, Object o2) {
                int slot1 = ((LiveLinkModel) o1).slot;
                int slot2 = ((LiveLinkModel) o2).slot;
                return Integer.compare(slot1, slot2);
            }
        });
        // Sorting moves rows, so the index is found again from the flags rather than kept.
        selectedPosition = -1;
        for (int i = 0; i < this.links.size(); i++) {
            if (this.links.get(i).isSelect) {
                selectedPosition = i;
                break;
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.music_send_gift_select_item, parent, false);
        view.setOnClickListener(this);
        ViewHolder viewHolder = new ViewHolder(view);

        viewHolder.maskView = view.findViewById(R.id.multi_send_gift_mask_view);
        viewHolder.numberView = view.findViewById(R.id.multi_send_gift_to_select_number_tv);
        viewHolder.circleView = view.findViewById(R.id.circle);
        viewHolder.avatarView = view.findViewById(R.id.img_avatar);
        // The mask gets its own listener built on this adapter, so taps on it do not reach
        // onClick.
        viewHolder.maskView.setOnClickListener(new MaskClickListener(this));


        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolder) {
            LiveLinkModel model = this.links.get(holder.getAdapterPosition());
            ViewHolder viewHolder = (ViewHolder) holder;
            // In send mode, a selected row shows the ring drawable and the number badge, and the
            // mask is hidden. Outside send mode, every row looks unselected and is covered by the
            // mask.
            if (sendMode) {

                if (model.isSelect) {
                    viewHolder.circleView.setBackgroundResource(R.drawable.music_link_send_gift_circle_shape);
                    viewHolder.numberView.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.circleView.setBackgroundResource(R.drawable.music_link_send_gift_uncircle_shape);
                    viewHolder.numberView.setVisibility(View.GONE);
                }
                viewHolder.maskView.setVisibility(View.GONE);

            } else {
                viewHolder.numberView.setVisibility(View.GONE);
                viewHolder.circleView.setBackgroundResource(R.drawable.music_link_send_gift_uncircle_shape);
                viewHolder.maskView.setVisibility(View.VISIBLE);
            }

            // The portrait URL goes through ImageUrlResizer with 150 by 150 before loading, so
            // model.user must not be null here.
            String imageUrl = ImageUrlResizer.getResizedUrl(model.user.portrait, 150, 150);
            ImageLoader.load(viewHolder.avatarView, imageUrl, ImageRequest.CacheChoice.DEFAULT);

        }

    }


    @Override
    public int getItemCount() {
        if (this.links != null) {
            return this.links.size();
        }
        return 0;
    }


    @Override
    public void onClick(View v) {
        if (itemListener != null) {
            // getChildAdapterPosition gives -1 for a view that is not a current child, and the
            // range check below discards it.
            int position = recyclerView.getChildAdapterPosition(v);
            if (links == null || position < 0 || position >= links.size()) {
                return;
            }
            // Tapping the row that is already selected changes nothing and sends no callback.
            if (position == selectedPosition) {
                return;
            } else {
                // The listener runs before the flags change, so during the callback
                // selectedPosition and isSelect still show the old choice. For example, with row 0
                // selected, tapping row 2 calls onItemSelected(2, ...), clears and redraws row 0,
                // flags and redraws row 2, and sets selectedPosition to 2.
                itemListener.onItemSelected(position, links.get(position));
                if (selectedPosition >= 0) {
                    links.get(selectedPosition).isSelect = false;
                    notifyItemChanged(selectedPosition);
                }

                links.get(position).isSelect = true;
                notifyItemChanged(position);

                selectedPosition = position;
            }

        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;

    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public View circleView;
        public ImageView numberView;
        public SimpleDraweeView avatarView;
        public View maskView;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }


    public interface OnItemSelectListener {
        void onItemSelected(int position, LiveLinkModel model);
    }

    public interface DataChangeListener {
        void onChanged();
    }


}

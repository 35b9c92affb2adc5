/*
 * Lists the gift recipients in a room: the host is synthesized with slot -1 and dis_slt -1 unless
 * already present, then the linked users are sorted by dis_slt, and the current user is removed.
 * Selection lives in two places, the isSelect flag on each LiveLinkModel and the selectedGifts
 * SparseArray keyed by getKey(), and refreshSelected rebuilds the map from the flags. A click goes
 * through onClick to toggleSelection, which updates both and hands the same SparseArray instance
 * to the SelectionListener. The constructor can carry selection over from ClubManager, while
 * updateLinks carries it over from the previous selectedGifts.
 */
package com.quavatro.cyvozo.business.audio.audience.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.display.DensityUtil;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.business.audio.club.ClubManager;
import com.quavatro.cyvozo.business.audio.club.entity.LiveLinkModel;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 送礼对象选中Adapter
 */
public class SendGiftSelectAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    /**
     * 上一个选中的item的位置
     */
    private int lastPosition;
    /**
     * Owned by the adapter and rebuilt in place by the constructor and updateLinks, so a position
     * always indexes this list, host entry included.
     */
    private List<LiveLinkModel> links = new ArrayList<>();
    /**
     * This same instance is passed to every listener callback, so a listener holding it sees later
     * changes.
     */
    private SparseArray<LiveLinkModel> selectedGifts = new SparseArray<>();
    /**
     * Set only in onAttachedToRecyclerView; onClick needs it to turn a clicked view into a
     * position.
     */
    private RecyclerView recyclerView;
    private Context context;
    private SelectionListener listener;

    /**
     * When ClubManager already holds link models, the host is preselected if it is among them and
     * the linkers keep their own isSelect flags; otherwise every flag is cleared. The caller's
     * linkers list is modified (the current user is removed) and so are its models' flags. The
     * listener is notified once, synchronously, even if the selection is empty.
     */
    public SendGiftSelectAdapter(Context context, LiveModel creator, List<LiveLinkModel> linkers, SelectionListener listener) {
        this.context = context;
        links.clear();
        boolean isSelectRetain = ClubManager.getInstance().hasLinkModels();
        //去除自己
        boolean removed = removeSelfAndCheckCreator(linkers);
        if (creator != null && !removed) {
            LiveLinkModel item = createHostLink(creator);
            if (isSelectRetain && ClubManager.getInstance().containsLinkModel(item)) {
                item.isSelect = true;
            }
            links.add(0, item);
        }
        addSortedLinks(linkers);
        // This runs after addSortedLinks so that it also clears the flags on the models passed in
        // linkers.
        if (!isSelectRetain) {
            unselectAll(links);
        }
        // The map is derived from the flags, so it must be rebuilt only after they are final.
        refreshSelected();
        this.listener = listener;
        if (listener != null) {
            listener.onSelectionChanged(selectedGifts);
        }
    }

    /**
     * 全部置为不选中
     */
    private void unselectAll(List<LiveLinkModel> links) {
        // Only the flags change; selectedGifts is left as it is.
        for (int i = 0; i < links.size(); i++) {
            LiveLinkModel item = links.get(i);
            if (item.isSelect) {
                item.isSelect = false;
            }
        }
    }

    private void addSortedLinks(List<LiveLinkModel> linkers) {
        // With no linkers, the sort is skipped and the list holds only the host entry, if one was
        // added.
        if (links == null || CollectionUtils.isEmpty(linkers)) {
            return;
        }
        links.addAll(linkers);
        Collections.sort(links, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareLinks((LiveLinkModel) o1, (LiveLinkModel) o2);
            }

            public int compareLinks(LiveLinkModel o1, LiveLinkModel o2) {
                // Ascending by dis_slt; for example, 3, 1, -1 sorts to -1 (the host), 1, 3.
                // Collections.sort is stable, so entries with equal dis_slt keep their insertion
                // order.
                return new Integer(o1.dis_slt).compareTo(new Integer(o2.dis_slt));
            }
        });
    }

    /**
     * 全局刷新数据刷新列表
     */
    public void updateLinks(LiveModel creator, List<LiveLinkModel> linkers) {
        // A null list leaves the current list untouched and sends no notification. Previously
        // selected linkers whose incoming flags are false drop out once the map is rebuilt.
        if (linkers == null) {
            return;
        }
        if (links == null) {
            links = new ArrayList<>();
        }
        links.clear();
        boolean removed = removeSelfAndCheckCreator(linkers);
        // This must run before refreshSelected clears selectedGifts, because the host's earlier
        // selection is read from that map.
        addHostItem(creator, removed);
        addSortedLinks(linkers);
        refreshSelected();
        if (listener != null) {
            listener.onSelectionChanged(selectedGifts);
        }
        notifyDataSetChanged();
    }

    private void refreshSelected() {
        // selectItem skips entries without a user, so such an entry can be flagged yet be missing
        // from the map.
        selectedGifts.clear();
        for (int i = 0, len = links.size(); i < len; i++) {
            LiveLinkModel item = links.get(i);
            if (item.isSelect) {
                selectItem(item);
            }
        }
    }

    /**
     * 将房主也添加到list中
     */
    private void addHostItem(LiveModel creator, boolean removed) {
        if (creator != null && links != null && !removed) {
            LiveLinkModel item = createHostLink(creator);
            //刷新后应该保持原来的状态不被打乱
            if (selectedGifts.indexOfKey(item.getKey()) >= 0) {
                item.isSelect = true;
            }
            links.add(0, item);
        }
    }

    /**
     * Returns true if any entry already has slot -1, in which case no synthetic host is added.
     * Only the last entry matching the current user's id is removed, and it is removed from the
     * caller's list.
     */
    private boolean removeSelfAndCheckCreator(List<LiveLinkModel> linkers) {
        boolean containsCreatorItem = false;
        int removeIndex = -1;
        for (int i = 0; i < linkers.size(); i++) {
            LiveLinkModel item = linkers.get(i);
            if (item.slot == -1) {
                containsCreatorItem = true;
            }
            if (item.user.id == UserManager.getInstance().getUid()) {
                removeIndex = i;
            }
        }
        if (removeIndex > -1) {
            linkers.remove(removeIndex);
        }
        return containsCreatorItem;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        LayoutInflater inflater = LayoutInflater.from(context);
        // The adapter itself is the click listener for every row, and onClick resolves the
        // position.
        View itemView = inflater.inflate(R.layout.multi_gift_select_item, parent, false);
        itemView.setOnClickListener(this);
        ViewHolder vh = new ViewHolder(itemView);
        vh.circle = itemView.findViewById(R.id.circle);
        vh.avatar = (SimpleDraweeView) itemView.findViewById(R.id.img_avatar);
        vh.positionText = (TextView) itemView.findViewById(R.id.tv_position);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int i) {
        if (holder instanceof ViewHolder) {
            LiveLinkModel item = links.get(holder.getAdapterPosition());
            ViewHolder viewHolder = (ViewHolder) holder;
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.positionText.getLayoutParams();
            // The slot -1 entry is labeled as host. It gets
            // 24dp instead of 12dp for its longer label.
            if (item.slot == -1) {
                viewHolder.positionText.setText("房主");

                params.width = DensityUtil.dip2px(ContextUtils.getContext(), 24);
            } else {
                // A seat shows its dis_slt, so dis_slt 2 shows "2".
                viewHolder.positionText.setText(item.dis_slt + "");

                params.width = DensityUtil.dip2px(ContextUtils.getContext(), 12);
            }
            viewHolder.positionText.setLayoutParams(params);
            // The ring and background follow the isSelect flag, not map membership.
            if (item.isSelect) {
                viewHolder.circle.setVisibility(View.VISIBLE);
                viewHolder.positionText.setBackgroundResource(R.drawable.multi_gift_select_item_pressed);
            } else {
                viewHolder.circle.setVisibility(View.GONE);
                viewHolder.positionText.setBackgroundResource(R.drawable.multi_gift_select_item_unpressed);
            }
            // An empty or null portrait shows the placeholder avatar.
            if (TextUtils.isEmpty(item.user.getPortrait())) {
                viewHolder.avatar.setActualImageResource(R.drawable.user_avatar_circle_place_holder);
            } else {
                viewHolder.avatar.setImageURI(item.user.getPortrait());
            }
        }
    }

    /**
     * 选中/取消选中一个item
     */
    private void toggleSelection(int position) {
        // The current user's own entry can't be toggled, and a toast explains why. listener is
        // called without a null check here, so onClick guards that case first.
        if (links == null) {
            return;
        }
        if (lastPosition < -1 || position < 0 || lastPosition > links.size() || position > links.size()) {
            return;
        }
        LiveLinkModel item = links.get(position);
        if (item.isMy()) {
            ToastUtils.show("不能给自己送礼！");
            return;
        }
        // Whether the item is in the map, not its flag, decides whether it is being selected or
        // deselected.
        if (selectedGifts.indexOfKey(item.getKey()) >= 0) {
            item.isSelect = false;
            deselectItem(item);
        } else {
            item.isSelect = true;
            selectItem(item);
        }
        listener.onSelectionChanged(selectedGifts);
        // Only the clicked row is rebound, which is enough because a toggle changes only its own
        // item.
        notifyItemChanged(position);
        lastPosition = position;
    }

    @Override
    public int getItemCount() {
        return links != null ? links.size() : 0;
    }


    @Override
    public void onClick(View v) {
        // Without a listener, every click is ignored.
        if (listener == null) {
            return;
        }
        // A view that is pending layout yields -1, and the range check below discards it.
        final int itemPosition = recyclerView.getChildAdapterPosition(v);
        if (links == null) {
            return;
        }
        if (itemPosition < 0 || itemPosition >= links.size()) {
            return;
        }
        toggleSelection(itemPosition);
    }

    /**
     * Sets or clears every entry except the current user's own, then fires onSelectAllChanged
     * instead of onSelectionChanged. lastPosition ends at the last index that isn't the current
     * user's.
     */
    public void selectAll(boolean isSelectedAll) {
        for (int i = 0, len = links.size(); i < len; i++) {
            LiveLinkModel item = links.get(i);
            if (item.isMy()) {
                continue;
            }
            item.isSelect = isSelectedAll;
            if (isSelectedAll) {
                selectItem(item);
            } else {
                deselectItem(item);
            }
            lastPosition = i;
        }
        notifyDataSetChanged();
        if (listener != null) {
            listener.onSelectAllChanged(selectedGifts);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    private void selectItem(LiveLinkModel item) {
        if (item == null || item.user == null) {
            return;
        }
        // Two entries with the same getKey() share one map slot, and the later one wins.
        selectedGifts.put(item.getKey(), item);
    }

    private void deselectItem(LiveLinkModel item) {
        if (item == null || item.user == null) {
            return;
        }
        selectedGifts.delete(item.getKey());
    }

    /**
     * 房主本人生成实体的方法
     */
    private LiveLinkModel createHostLink(LiveModel creator) {
        // Slot -1 is the host marker read by onBindViewHolder and removeSelfAndCheckCreator;
        // dis_slt -1 puts the host ahead of any entry with a larger dis_slt.
        LiveLinkModel item = new LiveLinkModel();
        item.user = creator.creator;
        item.slot = -1; // 房主给自己一个固定的值
        item.dis_slt = -1;
        item.link_id = "-1";
        return item;
    }

    /**
     * Both callbacks receive the adapter's own SparseArray, which later selections keep changing.
     */
    public interface SelectionListener {
        /**
         * 用来提示选择变更的观察者
         */
        void onSelectionChanged(SparseArray<LiveLinkModel> selectedGifts);

        /**
         * 用来提示全选变更的观察者
         */
        void onSelectAllChanged(SparseArray<LiveLinkModel> selectedGifts);
    }

    /**
     * The view fields are filled in onCreateViewHolder, not in this constructor.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView avatar;
        View circle;
        TextView positionText;

        public ViewHolder(final View itemView) {
            super(itemView);
        }
    }
}

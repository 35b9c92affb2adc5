/*
 * Sizes and binds stick options so that three fit across the screen. Each bind goes through
 * bindItem, which checks the position, builds fresh layout params from the screen width and fixed
 * dp values, and then hands the entity to BubbleStickHolder.
 */
package com.quavatro.cyvozo.business.game.bubble.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.display.DensityUtil;
import com.quavatro.cyvozo.base.ui.recycleview.adapter.BaseRecyclerAdapter;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.business.game.bubble.adapter.holder.BubbleStickHolder;
import com.quavatro.cyvozo.business.game.bubble.entity.BubbleStick;

import java.util.List;

public class BubbleStickAdapter extends BaseRecyclerAdapter {
    public BubbleStickAdapter(Context mContext) {
        super(mContext);
    }

    @Override
    public BaseRecycleViewHolder createItemHolder(ViewGroup p, int type) {
        View v = inflater.inflate(R.layout.magic_stick_item, p, false);
        return new BubbleStickHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Routing through bindItem reapplies size and margins on every bind, including to recycled
        // views.
        bindItem((BaseRecycleViewHolder) holder, position);
    }

    public void bindItem(BaseRecycleViewHolder viewHolder, int position) {
        List<BubbleStick> items = getItems();
        // A null or empty list, or a position past the end, returns without binding and leaves the
        // view as it was.
        if(items == null ||items.size() == 0 || position > items.size() -1)return;
        BubbleStick entity = items.get(position);
        if(entity == null) return;

        // three items per screen width, with four 15dp gaps
        int screenWidth = DensityUtil.getScreenWidth(ContextUtils.getContext());
        int margin = DensityUtil.dip2px(ContextUtils.getContext(), 15.0F);
        // For example, on a 1080px screen where 15dp becomes 45px, each item is (1080 - 180) / 3 =
        // 300px; integer division drops any remainder.
        int itemWidth = ( screenWidth - margin * 4 ) / 3;
        int itemHeight = DensityUtil.dip2px(ContextUtils.getContext(), 63.0F);

        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(itemWidth,itemHeight);
        // Only the last item adds a right gap, which closes off the end of the row with the same
        // spacing as the left gaps.
        lp.setMargins(DensityUtil.dip2px(ContextUtils.getContext(),15.0F), 0,
                (position == getItemCount() -1)? DensityUtil.dip2px(ContextUtils.getContext(),15.0F) : 0, 0);
        // Replaces whatever size the inflated layout declared.
        viewHolder.itemView.setLayoutParams(lp);
        viewHolder.bindData(entity, position);
    }
}

/*
 * Binds one quantity option of the select-num list. It splits the item's text into a number and a
 * label, shown in two TextViews, and chooses background and text colors from the item's first and
 * last flags and its selected state. A null item or empty text returns early, so a recycled view
 * keeps whatever it showed before.
 */
package com.cyvozo.gift.giftwall.bottom.adapter.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvozo.gift.R;
import com.cyvozo.gift.giftwall.bottom.SelectNumView;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;

public class SelectNumHolder extends BaseRecycleViewHolder<SelectNumView.NumItem> {

    private final LinearLayout rootLayout;
    private final TextView numText;
    private final TextView strText;

    public SelectNumHolder(View itemView) {
        super(itemView);
        rootLayout = (LinearLayout) findView(R.id.ll_root);

        numText = (TextView) findView(R.id.tv_mun);
        strText = (TextView) findView(R.id.tv_str);
    }

    @Override
    public void bindData(SelectNumView.NumItem data, int position) {
        if (data == null || TextUtils.isEmpty(data.text)) {
            return;
        }
        // The text holds the number and its label, separated by a space
        String[] word = data.text.split(" ");
        // The text must contain a space, or word[1] throws; pieces after the second are dropped,
        // e.g. "1 a b" shows "1" and "a".
        numText.setText(word[0]);
        strText.setText(word[1]);
        // The first item gets its own end-shaped drawable, and the last item gets another. An item
        // flagged as both takes the first branch. Middle items use plain colors.
        if(data.first){
            rootLayout.setBackgroundResource(data.selected ? R.drawable.shape_select_num_item_max_selected : R.drawable.shape_select_num_item_max);
        }else if(data.last){
            rootLayout.setBackgroundResource(data.selected ? R.drawable.shape_select_num_item_min_selected : R.drawable.shape_select_num_item_min);
        }else {
            rootLayout.setBackgroundResource(data.selected ? R.color.inke_color_12 : R.color.giftwall_select_num_bg);
        }
        // When selected, both texts share one color; when unselected, they use two different
        // colors.
        numText.setTextColor(data.selected ? getContext().getResources().getColor(R.color.inke_color_1) : getContext().getResources().getColor(R.color.giftwall_select_num));
        strText.setTextColor(data.selected ? getContext().getResources().getColor(R.color.inke_color_1) : getContext().getResources().getColor(R.color.inke_color_72));
    }
}

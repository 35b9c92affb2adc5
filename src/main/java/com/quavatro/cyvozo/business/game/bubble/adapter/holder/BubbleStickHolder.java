/*
 * Renders one stick option, with its selected flag choosing every visual: the background, both
 * text colors, the stick and diamond icons, and the check mark. The diamond figure is the total
 * cost, count times price.
 */
package com.quavatro.cyvozo.business.game.bubble.adapter.holder;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellara.chorus.R;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.business.game.bubble.entity.BubbleStick;

public class BubbleStickHolder extends BaseRecycleViewHolder<BubbleStick> {
    /**
     * All views are looked up once in the constructor and reused on every bind.
     */
    private final RelativeLayout root;
    private final TextView stickNumText;
    private final ImageView stickIcon;
    private final TextView diamondNumText;
    private final ImageView diamondIcon;
    private final ImageView choiceIcon;

    public BubbleStickHolder(View v) {
        super(v);
        root = (RelativeLayout) v.findViewById(R.id.root);
        stickNumText = (TextView) v.findViewById(com.quavatro.cyvozo.R.id.tv_stick_num);
        stickIcon = (ImageView) v.findViewById(com.quavatro.cyvozo.R.id.iv_stick);
        diamondNumText = (TextView) v.findViewById(com.quavatro.cyvozo.R.id.tv_diamond_num);
        diamondIcon = (ImageView) v.findViewById(com.quavatro.cyvozo.R.id.iv_diamond);
        choiceIcon = (ImageView) v.findViewById(com.quavatro.cyvozo.R.id.iv_item_choice);
    }

    @Override
    public void bindData(BubbleStick entity, int position) {
        // A null entity returns before touching any view, so a recycled holder keeps the previous
        // option's look.
        if (entity == null) return;
        root.setBackgroundResource(entity.selected ? com.quavatro.cyvozo.R.drawable.charge_item_select : com.quavatro.cyvozo.R.drawable.charge_item_unselect);
        stickNumText.setText("" + entity.count + " ");
        // When selected, both texts share one color; when unselected, the count and the cost use
        // different greys.
        int stickNumColor = entity.selected ? Color.parseColor("#FF6793") : Color.parseColor("#333333");
        stickNumText.setTextColor(stickNumColor);
        stickIcon.setImageResource(entity.selected ? com.quavatro.cyvozo.R.drawable.bubble_magic_stick : com.quavatro.cyvozo.R.drawable.bubble_magic_stick_gray);

        int diamondNumColor = entity.selected ? Color.parseColor("#FF6793") : Color.parseColor("#999999");
        // Computed in int, so count 5 at price 20 shows 100.
        diamondNumText.setText("" + entity.count * entity.price);
        diamondNumText.setTextColor(diamondNumColor);
        diamondIcon.setImageResource(entity.selected ? com.quavatro.cyvozo.R.drawable.bubble_diamond_small : com.quavatro.cyvozo.R.drawable.bubble_diamond_gray);

        // GONE rather than INVISIBLE takes the check mark out of the layout when the option is not
        // selected.
        choiceIcon.setVisibility(entity.selected ? View.VISIBLE : View.GONE);
    }
}

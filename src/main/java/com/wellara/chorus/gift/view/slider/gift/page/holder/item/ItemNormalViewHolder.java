/*
 * Holder for normal gift cells that adds a price to the base cell. The base class first binds the
 * image, name and selection. This class then shows the type marker for type 1, uses gold_type to
 * pick which currency amount and icon to show, and hides the bag count.
 */
package com.wellara.chorus.gift.view.slider.gift.page.holder.item;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.wellara.chorus.R;
import com.wellara.chorus.gift.model.GiftModel;

public class ItemNormalViewHolder extends BaseItemViewHolder {
    protected TextView valueView;
    protected ImageView balanceIcon;

    protected ImageView typeIcon;
    protected TextView bagNumView;

    protected SimpleDraweeView labelView;

    public ItemNormalViewHolder(View itemView) {
        super(itemView);
        valueView = (TextView) itemView.findViewById(R.id.txt_gift_value);
        balanceIcon = (ImageView) itemView.findViewById(R.id.img_balance_icon);

        typeIcon = (ImageView) itemView.findViewById(R.id.gift_type_icon);
        bagNumView = (TextView) itemView.findViewById(R.id.gift_bag_num);
        labelView = (SimpleDraweeView) itemView.findViewById(R.id.img_gift_label);
    }

    @Override
    public final void bindData(Object item, int position) {
        // The base bind runs first; a null item makes both binds return without changes.
        super.bindData(item, position);
        if (item == null) {
            return;
        }
        GiftModel model = (GiftModel) item;


        if (model.type != 1) {
            typeIcon.setVisibility(View.GONE);
        } else {
            typeIcon.setVisibility(View.VISIBLE);
        }

        // gold_type 1 shows gold, and 2 or 3 shows second_currency. Any other value leaves the
        // price text, its color and the icon as the previous bind set them.
        if (model.gold_type == 1) {
            //钻石
            valueView.setTextColor(Color.parseColor("#F8C51C"));
            balanceIcon.setImageResource(R.drawable.pay_diamond);
            balanceIcon.setVisibility(View.VISIBLE);
            valueView.setText(String.valueOf(model.gold));
        } else if (model.gold_type == 2 || model.gold_type == 3) {
            //星钻、星光
            valueView.setTextColor(Color.parseColor("#F6D79A"));
            balanceIcon.setImageResource(R.drawable.gift_account_starlight);
            balanceIcon.setVisibility(View.VISIBLE);
            valueView.setText(String.valueOf(model.second_currency));
        }

        // The bag count is hidden on every bind, whatever the gift's type.
        bagNumView.setVisibility(View.GONE);
    }
}

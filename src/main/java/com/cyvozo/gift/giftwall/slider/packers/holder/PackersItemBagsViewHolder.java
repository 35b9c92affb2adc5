/*
 * Shows one gift from a PackersModel as a grid cell: gift image, name, diamond price, an optional
 * type badge and a bag count badge. The constructor fixes the icon size once. bindData rewrites
 * every view on each bind so a recycled cell keeps nothing from its last model, then hands off to
 * updateSelection. Selection drives a pressed shade and a breathing animation on the icon; the
 * animation is loaded on first selection and that same instance is restarted and cancelled
 * afterwards.
 */
package com.cyvozo.gift.giftwall.slider.packers.holder;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cyvozo.gift.R;
import com.cyvozo.gift.giftwall.delegate.model.GiftModel;
import com.cyvozo.gift.giftwall.delegate.model.PackersModel;
import com.quavatro.cyvozo.base.ui.display.DensityUtil;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;

public class PackersItemBagsViewHolder extends BaseRecycleViewHolder<PackersModel> {

    /**
     * Layout resource an adapter inflates for this holder.
     */
    public static final int layoutId = R.layout.refactor_layout_gift_page_item_normal;

    private TextView nameView;

    private View shadeView;

    private TextView valueView;

    private ImageView balanceIconView;

    private SimpleDraweeView labelView;

    private SimpleDraweeView iconView;

    private TextView bagNumView;

    private ImageView typeIconView;

    /**
     * Stays null until the first selected bind, which lets stopBreathAnimation skip cancelling.
     */
    private Animation breathAnim;


    public PackersItemBagsViewHolder(View itemView) {
        super(itemView);
        nameView = (TextView) itemView.findViewById(R.id.txt_gift_name);
        shadeView = itemView.findViewById(R.id.gift_wall_item_shade);
        valueView = (TextView) itemView.findViewById(R.id.txt_gift_value);
        balanceIconView = (ImageView) itemView.findViewById(R.id.img_balance_icon);
        typeIconView = (ImageView) itemView.findViewById(R.id.gift_type_icon);
        bagNumView = (TextView) itemView.findViewById(R.id.gift_bag_num);
        labelView = (SimpleDraweeView) itemView.findViewById(R.id.img_gift_label);
        iconView = (SimpleDraweeView) itemView.findViewById(R.id.img_gift_icon);

        // The cast requires the icon's parent to be a RelativeLayout. Height comes from the
        // dimension resource and width is that height times the fixed ratio, truncated: a 50 px
        // height gives a width of 79 px.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) iconView.getLayoutParams();
        int itemConfigHeight = getContext().getResources().getDimensionPixelSize(R.dimen.dimens_dip_50);
        int itemConfigWidth = (int) (itemConfigHeight * 1.5909090909090908);
        layoutParams.width = itemConfigWidth;
        //设置高度
        layoutParams.height = itemConfigHeight;
        iconView.setLayoutParams(layoutParams);
    }

    @Override
    public void bindData(PackersModel data, int position) {
        // A null model returns early, leaving whatever the recycled views showed before.
        if (data == null) {
            return;
        }

        GiftModel info = data.getGiftModel();

        // With an empty image URL the icon is cleared.
        if (!TextUtils.isEmpty(info.image)) {
            iconView.setImageURI(info.image);
        } else {
            // Passing null clears the image so a recycled cell does not keep the previous gift's
            // picture.
            iconView.setImageURI((String) null);
        }

        nameView.setText(info.name);

        //显示角标
        if (info.type != 1) {
            // Any type other than 1 hides the badge.
            typeIconView.setVisibility(View.GONE);
        } else {
            typeIconView.setVisibility(View.VISIBLE);
            //角标调整到左侧
            if (typeIconView.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                // Margin and alignment are reapplied on every bind, and ALIGN_PARENT_RIGHT is
                // removed so the badge is pinned to the left edge only.
                RelativeLayout.LayoutParams labelLayoutParams = (RelativeLayout.LayoutParams) typeIconView.getLayoutParams();
                labelLayoutParams.leftMargin = DensityUtil.dip2px(getContext(), 5);
                labelLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                labelLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                typeIconView.setLayoutParams(labelLayoutParams);
            }
        }

        // Color, diamond icon and text are set on every bind, so each cell shows the gift's gold
        // value in the same style.
        valueView.setTextColor(Color.parseColor("#F8C51C"));
        balanceIconView.setImageResource(R.drawable.pay_diamond);
        balanceIconView.setVisibility(View.VISIBLE);
        valueView.setText(String.valueOf(info.gold));

        //大于0显示包数
        if (data.getCount() > 0) {
            // A count of 3 shows "3"; a count of 0 or below hides the badge.
            bagNumView.setText("" + data.getCount());
            bagNumView.setVisibility(View.VISIBLE);
        } else {
            bagNumView.setVisibility(View.GONE);
        }

        // Runs last so shade and animation follow the current model's select flag.
        updateSelection(data);

    }

    /**
     * Unselected clears the shade background and stops the animation; selected sets the pressed
     * drawable and starts it.
     */
    private void updateSelection(PackersModel data) {
        if (!data.isSelect()) {
            shadeView.setBackgroundDrawable(null);
            stopBreathAnimation();
        } else {
            shadeView.setBackgroundResource(R.drawable.packers_wall_item_pressed);
            startBreathAnimation();
        }
    }


    private void startBreathAnimation() {
        // Loaded once per holder and reused for later selections.
        if (breathAnim == null) {
            breathAnim = AnimationUtils.loadAnimation(getContext(), R.anim.gift_breath_anim);
        }
        iconView.startAnimation(breathAnim);
    }

    private void stopBreathAnimation() {
        if (breathAnim != null) {
            breathAnim.cancel();
            iconView.clearAnimation();
        }
    }
}

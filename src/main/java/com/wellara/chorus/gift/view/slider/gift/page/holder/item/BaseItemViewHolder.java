/*
 * Base holder shared by gift cells that show an icon, a name and a selected state. It fixes the
 * icon's size once at construction. Each bind then loads the image and sets the name. It then
 * either shows the pressed shade and starts the breathing animation, or clears both.
 */
package com.wellara.chorus.gift.view.slider.gift.page.holder.item;

import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.wellara.chorus.R;
import com.wellara.chorus.gift.model.GiftModel;
import com.wellara.chorus.utils.image.ChorusImageLoader;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;

public abstract class BaseItemViewHolder extends BaseRecycleViewHolder {
    protected TextView nameView;
    protected SimpleDraweeView iconView;
    protected View shadeView;
    protected Animation breathAnimation;

    public BaseItemViewHolder(View itemView) {
        super(itemView);
        nameView = (TextView) itemView.findViewById(R.id.txt_gift_name);
        iconView = (SimpleDraweeView) itemView.findViewById(R.id.img_gift_icon);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) iconView.getLayoutParams();
        int iconHeight = itemView.getContext().getResources().getDimensionPixelSize(R.dimen.dimens_dip_50);
        // The width keeps a 70:44 ratio to the height: an icon height of 132 px gives a width of
        // 210 px.
        params.width = (int) (iconHeight * (70.0 / 44.0));
        params.height = iconHeight;
        iconView.setLayoutParams(params);

        shadeView = itemView.findViewById(R.id.gift_wall_item_shade);
    }


    @Override
    public void bindData(Object item, int position) {
        if (item == null) {
            return;
        }
        GiftModel model = (GiftModel) item;
        // An empty image URL skips loading, so a recycled view keeps its previous picture.
        if (!TextUtils.isEmpty(model.image)) {
            ChorusImageLoader.loadImageWithSize(model.image, iconView, 0, 70, 44);
        }
        nameView.setText(model.name);


        if (model == null) {
            return;
        }

        if (!model.isSelected) {
            shadeView.setBackgroundDrawable(null);
            // The animation is only cancelled if one was ever loaded for this holder.
            if(breathAnimation != null) {
                breathAnimation.cancel();
                iconView.clearAnimation();
            }
        } else {
            //选中状态 显示选中背景并播放呼吸动画
            shadeView.setBackgroundResource(R.drawable.gift_wall_item_pressed);
            // The animation is loaded once per holder and reused on later binds.
            if (breathAnimation == null) {
                breathAnimation = AnimationUtils.loadAnimation(itemView.getContext(), R.anim.gift_breath_anim);
            }
            iconView.startAnimation(breathAnimation);
        }
    }

}

/*
 * Shows one gift in a recycled grid cell: its icon, its name and whether it is selected. The
 * constructor finds the views once and fixes the icon's size. bindData fills the icon and name,
 * then calls onChooseGift, which either sets the pressed drawable on the shade view and starts the
 * breathing animation on the icon, or removes both. Subclasses call super.bindData first and then
 * fill their own fields.
 */
package com.cyvozo.gift.giftwall.slider.gift.page.holder.item;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cyvozo.gift.R;
import com.cyvozo.gift.giftwall.delegate.model.GiftModel;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.logger.AppLogger;

/**
 * 礼物item的ViewHolder, 主要提供选中和取消选中方法.
 */
public abstract class BaseItemViewHolder extends BaseRecycleViewHolder {
    /**
     * 礼物图标的View
     */
    protected SimpleDraweeView iconView;
    /**
     * 礼物名称的View
     */
    protected TextView nameView;
    /**
     * 礼物选中的遮罩
     */
    protected View shadeView;
    /**
     * 选中item的呼吸动画
     */
    protected Animation breathAnimation;

    public BaseItemViewHolder(View itemView) {
        super(itemView);
        bindViews(itemView);
    }

    private void bindViews(View itemView) {
        nameView = (TextView) itemView.findViewById(R.id.txt_gift_name);
        iconView = (SimpleDraweeView) itemView.findViewById(R.id.img_gift_icon);
        //主要调整礼物图标的宽高比
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) iconView.getLayoutParams();
        int defaultSize = getContext().getResources().getDimensionPixelSize(R.dimen.dimens_dip_50);
        // With a default size of 100px, the width becomes (int)(1.5909… × 100) = 159 and the
        // height 100.
        layoutParams.width = (int) (1.5909090909090908 * defaultSize);
        layoutParams.height = defaultSize;
        iconView.setLayoutParams(layoutParams);
        //遮罩
        shadeView = itemView.findViewById(R.id.gift_wall_item_shade);
    }

    @Override
    public void bindData(Object model, int pos) {
        AppLogger.logf("BaseItemViewHolder:setModel:: %s", model);
        if (model == null) {
            return;
        }
        // Any non-null model must be a GiftModel, or the cast throws.
        GiftModel giftModel = (GiftModel) model;
        // An empty or null image clears the icon with a null Uri, so a recycled cell never keeps
        // the previous gift's picture.
        if (!TextUtils.isEmpty(giftModel.image)) {
            iconView.setImageURI(giftModel.image);
        } else {
            iconView.setImageURI((Uri) null);
        }
        nameView.setText(giftModel.name);
        // Selection is reapplied on every bind, because a recycled holder may still show the shade
        // and animation of its previous gift.
        onChooseGift(giftModel);
    }

    /**
     * 用户选中礼物的UI处理
     *
     * @param giftModel 需要操作的礼物
     */
    public void onChooseGift(GiftModel giftModel) {
        AppLogger.logf("onChooseGift:giftModel:: %s", giftModel);
        if (giftModel == null) {
            return;
        }
        // Both branches set the shade and the animation, so the cell's look matches isSelected
        // whatever it showed before.
        if (!giftModel.isSelected) {
            shadeView.setBackgroundDrawable(null);
            stopBreathAnimation();
        } else {
            shadeView.setBackgroundResource(R.drawable.gift_wall_item_pressed);
            startBreathAnimation();
        }
    }

    /**
     * 礼物选中呼吸动画
     */
    private void startBreathAnimation() {
        // The animation is loaded once per holder and reused on later selections.
        if (breathAnimation == null) {
            breathAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.gift_breath_anim);
        }
        iconView.startAnimation(breathAnimation);
    }

    /**
     * 礼物选中呼吸动画停止
     */
    private void stopBreathAnimation() {
        // There is nothing to stop until the animation has been loaded. cancel ends it, and
        // clearAnimation detaches it from the icon.
        if (breathAnimation != null) {
            breathAnimation.cancel();
            iconView.clearAnimation();
        }
    }

}

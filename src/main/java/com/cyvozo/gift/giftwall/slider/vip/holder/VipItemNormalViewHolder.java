/*
 * Holds one gift cell. bindData fills the icon, label, type badge, price, name and lock mark, then
 * updateSelection shows or hides a highlight shade and a breathing animation on the icon. Each
 * branch sets both the shown and the hidden state. The adapter reuses a holder for different
 * gifts, so any state left from the previous gift would otherwise stay visible.
 */
package com.cyvozo.gift.giftwall.slider.vip.holder;

import android.graphics.drawable.Drawable;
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
import com.cyvozo.gift.resource.GiftLabelResourceModel;
import com.cyvozo.gift.resource.ResourceRepository;
import com.quavatro.cyvozo.base.ui.display.DensityUtil;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.mechanism.image2.PicLoader;

public class VipItemNormalViewHolder extends BaseRecycleViewHolder<GiftModel> {
    public static final int layoutId = R.layout.refactor_layout_gift_page_item_normal;
    private TextView nameText;
    private View shadeView;
    protected ImageView typeIcon;
    protected ImageView balanceIcon;
    protected TextView valueText;
    protected TextView bagNumText;
    protected SimpleDraweeView labelImage;
    private SimpleDraweeView iconImage;
    private Animation breathAnimation;

    public VipItemNormalViewHolder(final View view) {
        super(view);
        this.nameText = view.findViewById(R.id.txt_gift_name);
        this.valueText = view.findViewById(R.id.txt_gift_value);
        this.balanceIcon = view.findViewById(R.id.img_balance_icon);
        this.typeIcon = view.findViewById(R.id.gift_type_icon);
        this.bagNumText = view.findViewById(R.id.gift_bag_num);
        this.labelImage = view.findViewById(R.id.img_gift_label);
        this.iconImage = view.findViewById(R.id.img_gift_icon);
        this.shadeView = view.findViewById(R.id.gift_wall_item_shade);

        // The icon keeps a fixed size whatever the cell size. Its height is the 50-dip dimension
        // and its width is that height times 1.5909…, truncated, so a height of 100 px gives a
        // width of 159 px.
        RelativeLayout.LayoutParams lpn = (RelativeLayout.LayoutParams) iconImage.getLayoutParams();
        int size = getContext().getResources().getDimensionPixelSize(R.dimen.dimens_dip_50);
        lpn.width = (int) (size * 1.5909090909090908D);
        lpn.height = size;
        iconImage.setLayoutParams(lpn);
    }

    @Override
    public void bindData(final GiftModel item, final int position) {
        // A null gift leaves the holder showing whatever it bound last.
        if (item == null) {
            return;
        }
        // An empty image clears whatever icon the holder last showed.
        if (!TextUtils.isEmpty(item.image)) {
            iconImage.setImageURI(item.image);
        } else {
            iconImage.setImageURI((String) null);
        }
        // Only the first label id is used. If the repository has no such label, the label is
        // hidden.
        if (item.gift_icon_id != null && item.gift_icon_id.length > 0) {
            GiftLabelResourceModel model = ResourceRepository.getInstance().getGiftLabel(item.gift_icon_id[0]);
            if (model != null) {
                PicLoader.loadPicScaledHeight(model.icon_pic, labelImage);
                labelImage.setVisibility(View.VISIBLE);
            } else {
                labelImage.setVisibility(View.GONE);
            }
        } else {
            labelImage.setVisibility(View.GONE);
        }

        // Only type 1 shows the type badge; every other value hides it.
        if (item.type != 1) {
            typeIcon.setVisibility(View.GONE);
        } else {
            typeIcon.setVisibility(View.VISIBLE);
        }

        // The color, diamond icon and visibility are reset on every bind, so the price styling
        // never depends on the previous gift.
        valueText.setTextColor(ContextUtils.getResources().getColor(R.color.inke_color_1));
        balanceIcon.setImageResource(R.drawable.pay_diamond);
        balanceIcon.setVisibility(View.VISIBLE);

        valueText.setText(String.valueOf(item.gold));

        nameText.setText(item.name);

        // The lock appears only when the gift's level is above the user's. Levels 3 and 2 show it;
        // 2 and 2 do not.
        if (item.giftLevel > item.userVipLevel) {
            Drawable drawable = this.getContext().getResources().getDrawable(R.drawable.ic_gift_vip_lock);
            // setCompoundDrawables draws with the drawable's existing bounds. They are set to its
            // minimum size first; without them the lock would not appear.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            nameText.setCompoundDrawables(drawable, null, null, null);
            nameText.setCompoundDrawablePadding(DensityUtil.dip2px(this.getContext(), 2.0F));
        } else {
            // Clearing the drawable and the padding matters for a recycled holder that last showed
            // a locked gift.
            nameText.setCompoundDrawables(null, null, null, null);
            nameText.setCompoundDrawablePadding(0);
        }

        updateSelection(item);
    }

    private void updateSelection(GiftModel item) {
        if (!item.isSelected) {
            shadeView.setBackgroundDrawable(null);
            stopBreathAnimation();

        } else {
            shadeView.setBackgroundResource(R.drawable.packers_wall_item_pressed);
            startBreathAnimation();
        }
    }

    private void startBreathAnimation() {
        // The animation is loaded once per holder and reused for every later selected gift.
        if (breathAnimation == null) {
            breathAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.gift_breath_anim);
        }
        iconImage.startAnimation(breathAnimation);
    }

    private void stopBreathAnimation() {
        // If this holder never started the animation, there is nothing to stop. Otherwise both the
        // animation and the view's reference to it are cleared.
        if (breathAnimation != null) {
            breathAnimation.cancel();
            iconImage.clearAnimation();
        }
    }
}

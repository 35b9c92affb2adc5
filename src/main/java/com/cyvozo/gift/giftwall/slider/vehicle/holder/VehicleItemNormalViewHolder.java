/*
 * Binds a vehicle entry to a wall cell. It shows the gift image, an optional label from the first
 * icon id, the gift name, a count badge, and a duration line built from the gift's duration in
 * seconds. A selected entry gets a shade background and a breathing animation on the icon; both
 * are cleared on an unselected entry, so recycled cells don't carry selection state. The
 * constructor fixes the icon's width-to-height ratio at 35 to 22.
 */
package com.cyvozo.gift.giftwall.slider.vehicle.holder;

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
import com.cyvozo.gift.giftwall.slider.vehicle.model.entity.VehicleModel;
import com.cyvozo.gift.resource.GiftLabelResourceModel;
import com.cyvozo.gift.resource.ResourceRepository;
import com.quavatro.cyvozo.base.ui.display.DensityUtil;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.mechanism.image2.PicLoader;

import java.util.Locale;

public class VehicleItemNormalViewHolder extends BaseRecycleViewHolder<VehicleModel> {
    public static final int LAYOUT = R.layout.refactor_layout_gift_page_item_vehicle;
    private TextView nameText;
    protected TextView valueText;
    protected ImageView balanceIcon;
    protected ImageView typeIcon;
    protected TextView bagNumText;
    protected SimpleDraweeView labelImage;
    private SimpleDraweeView iconImage;
    private View shadeView;
    /**
     * Loaded on first selection and reused afterwards; until then, stopping the animation does
     * nothing.
     */
    private Animation breathAnimation;


    public VehicleItemNormalViewHolder(View itemView) {
        super(itemView);
        nameText = (TextView) itemView.findViewById(R.id.txt_gift_name);
        valueText = (TextView) itemView.findViewById(R.id.txt_gift_value);
        balanceIcon = (ImageView) itemView.findViewById(R.id.img_balance_icon);
        typeIcon = (ImageView) itemView.findViewById(R.id.gift_type_icon);
        bagNumText = (TextView) itemView.findViewById(R.id.gift_bag_num);
        labelImage = (SimpleDraweeView) itemView.findViewById(R.id.img_gift_label);
        iconImage = (SimpleDraweeView) itemView.findViewById(R.id.img_gift_icon);
        shadeView = itemView.findViewById(R.id.gift_wall_item_shade);

        //宽高比 35/22
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) iconImage.getLayoutParams();
        int smallSize = getContext().getResources().getDimensionPixelSize(R.dimen.dimens_dip_50);
        // The factor is 35/22. If the dimension resolves to 100 px, the width becomes 159 px
        // (159.09 truncated).
        lp.width = (int) (smallSize * 1.5909090909090908);
        lp.height = smallSize;
        iconImage.setLayoutParams(lp);
    }


    @Override
    public void bindData(VehicleModel data, int position) {
        if (data == null) {
            return;
        }
        GiftModel gift = data.getGiftModel();
        // A null or empty image sets a null URI, clearing any picture left from a previous bind.
        if (!TextUtils.isEmpty(gift.image)) {
            iconImage.setImageURI(gift.image);
        } else {
            iconImage.setImageURI((String) null);
        }

        // Only the first label id counts; a missing array or an unknown id hides the label.
        if (gift.gift_icon_id != null && gift.gift_icon_id.length > 0) {
            GiftLabelResourceModel label = ResourceRepository.getInstance().getGiftLabel(gift.gift_icon_id[0]);
            if (label != null) {
                PicLoader.loadPicScaledHeight(label.icon_pic, labelImage);
                labelImage.setVisibility(View.VISIBLE);
            } else {
                labelImage.setVisibility(View.GONE);
            }
        } else {
            labelImage.setVisibility(View.GONE);
        }
        // Vehicles never show the type badge or the balance icon.
        typeIcon.setVisibility(View.GONE);
        valueText.setTextColor(ContextUtils.getResources().getColor(R.color.inke_color_1));
        balanceIcon.setImageResource(R.drawable.pay_diamond);
        balanceIcon.setVisibility(View.GONE);
        // The gift name goes into valueText, while nameText below shows the duration.
        valueText.setText(gift.name);
        bagNumText.setText(data.getCount() + "");
        // The badge is shown only for a count above zero, so 0 hides it.
        bagNumText.setVisibility(data.getCount() > 0 ? View.VISIBLE : View.GONE);
        Drawable top = getContext().getResources().getDrawable(R.drawable.ic_vehile_time);
        // setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are set
        // to its minimum size first.
        top.setBounds(0, 0, top.getMinimumWidth(), top.getMinimumHeight());
        nameText.setCompoundDrawables(top, null, null, null);
        nameText.setCompoundDrawablePadding(DensityUtil.dip2px(getContext(), 5f));
        // The long literal makes the seconds-to-milliseconds multiplication happen in long
        // arithmetic.
        nameText.setText(formatDuration(gift.duration * 1000l));

        // Runs last on every bind, so the shade and animation always match the item's current
        // select flag.
        updateSelection(data);
    }

    private void updateSelection(VehicleModel data) {
        if (!data.getSelect()) {
            shadeView.setBackgroundDrawable(null);
            stopBreathAnimation();
        } else {
            shadeView.setBackgroundResource(R.drawable.packers_wall_item_pressed);
            startBreathAnimation();
        }
    }


    private void startBreathAnimation() {
        if (breathAnimation == null) {
            breathAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.gift_breath_anim);
        }
        // Restarts the shared Animation instance on the icon each time the cell is bound as
        // selected.
        iconImage.startAnimation(breathAnimation);
    }

    private void stopBreathAnimation() {
        if (breathAnimation != null) {
            // Cancelling alone leaves the animation attached, so clearAnimation also detaches it
            // from the icon.
            breathAnimation.cancel();
            iconImage.clearAnimation();
        }
    }

    /**
     * 格式化时长（天数、小时），不足一小时按一小时显示
     *
     * @param time 毫秒
     * @return 格式化后的时长
     */
    private String formatDuration(long time) {
        // Whole days come first and whole hours from the remainder; minutes are dropped. For
        // example, 90,000,000 ms gives 1 day and 1 hour, and 5,400,000 ms gives 1 hour.
        long days = time / (24 * 60 * 60 * 1000);
        long hours = (time - days * (24 * 60 * 60 * 1000)) / (60 * 60 * 1000);
        String format;
        if (days > 0) {
            if (hours > 0) {
                // Locale.ENGLISH keeps the digits ASCII whatever the device locale.
                format = String.format(Locale.ENGLISH, "%d天%d小时", days, hours);
            } else {
                format = String.format(Locale.ENGLISH, "%d天", days);
            }
        } else if (hours > 0) {
            format = String.format(Locale.ENGLISH, "%d小时", hours);
        } else {
            // Anything under one hour, including zero or a negative time, is shown as 1 hour.
            format = String.format(Locale.ENGLISH, "%d小时", 1);
        }
        return format;
    }
}

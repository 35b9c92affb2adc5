/*
 * Extends the base gift cell with a label badge, a type icon and a price line, all set from the
 * GiftModel after the base class has filled the icon, name and selection. Every field is set in
 * both branches of its check, so a recycled cell drops whatever the previous gift showed.
 */
package com.cyvozo.gift.giftwall.slider.gift.page.holder.item;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.SizeUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.cyvozo.gift.R;
import com.cyvozo.gift.giftwall.delegate.model.GiftModel;
import com.cyvozo.gift.resource.GiftLabelResourceModel;
import com.cyvozo.gift.resource.ResourceRepository;
import com.quavatro.cyvozo.mechanism.image2.ImageHelper;

/**
 * 普通礼物
 */
public class ItemNormalViewHolder extends BaseItemViewHolder {

    /**
     * This is the layout resource whose ids the constructor looks up.
     */
    public static final int layoutId = R.layout.refactor_layout_gift_page_item_normal;

    protected TextView valueView;// 礼物价格的View
    protected ImageView balanceIcon;// 价格货币图标
    protected ImageView typeIcon;// 礼物类型图标
    protected TextView bagNumView;// 显示背包礼物数量的TextView
    protected SimpleDraweeView labelIcon;// 标签的View

    public ItemNormalViewHolder(View itemView) {
        super(itemView);
        valueView = (TextView) itemView.findViewById(R.id.txt_gift_value);
        balanceIcon = (ImageView) itemView.findViewById(R.id.img_balance_icon);
        typeIcon = itemView.findViewById(R.id.gift_type_icon);
        bagNumView = itemView.findViewById(R.id.gift_bag_num);
        labelIcon = itemView.findViewById(R.id.img_gift_label);
    }

    @Override
    public void bindData(Object model, int pos) {
        super.bindData(model, pos);
        if (model == null) {
            return;
        }

        GiftModel giftModel = (GiftModel) model;

        // 显示标签
        if (giftModel.gift_icon_id != null && giftModel.gift_icon_id.length > 0) {
            GiftLabelResourceModel labelModel = ResourceRepository.getInstance().getGiftLabel(giftModel.gift_icon_id[0]);
            if (labelModel != null) {
                labelIcon.setVisibility(View.VISIBLE);
                // The label image is loaded with 14dp converted to pixels.
                ImageHelper.displayImage(labelIcon, labelModel.icon_pic, SizeUtils.dp2px(14.0F));
            } else {
                labelIcon.setVisibility(View.GONE);
            }
        } else {
            labelIcon.setVisibility(View.GONE);
        }

        if (giftModel.type == 1) {
            typeIcon.setVisibility(View.VISIBLE);
        } else {
            typeIcon.setVisibility(View.GONE);
        }

        // For type 4, the price line shows the gift name and the name line shows subName,
        // replacing the name set by the base class. The currency icon is hidden.
        if (giftModel.type == 4) {
            nameView.setTextColor(0xFFFFBC06);
            balanceIcon.setVisibility(View.GONE);
            valueView.setTextColor(0xFFFF6793);
            valueView.setText(giftModel.name);
            nameView.setText(giftModel.subName);
        } else {
            nameView.setTextColor(0xFFAAAAAA);
            // Otherwise a price appears only when gold_type is 1, as the gold value next to the
            // diamond icon. Any other gold_type clears the text and hides the icon.
            if (giftModel.gold_type == 1) {
                valueView.setTextColor(Color.parseColor("#FF6793"));
                balanceIcon.setImageResource(R.drawable.pay_diamond);
                balanceIcon.setVisibility(View.VISIBLE);
                valueView.setText(String.valueOf(giftModel.gold));
            } else {
                balanceIcon.setVisibility(View.GONE);
                valueView.setText("");
            }
        }
    }


}

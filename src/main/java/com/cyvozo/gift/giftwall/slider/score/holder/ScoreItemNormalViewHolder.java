/*
 * Binds a gift to a score-list cell. It shows an optional label image, looked up from the first
 * entry of the gift's icon id list. It shows the type badge only for type 1, always hides the
 * balance icon, and writes the gift's gold value followed by the points suffix. Every view is set
 * on each bind, so a recycled cell never keeps a previous gift's label, badge or text.
 */
package com.cyvozo.gift.giftwall.slider.score.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cyvozo.gift.R;
import com.cyvozo.gift.giftwall.delegate.model.GiftModel;
import com.cyvozo.gift.giftwall.slider.gift.page.holder.item.BaseItemViewHolder;
import com.cyvozo.gift.resource.GiftLabelResourceModel;
import com.cyvozo.gift.resource.ResourceRepository;
import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.mechanism.image2.PicLoader;

public class ScoreItemNormalViewHolder extends BaseItemViewHolder {
    public static final int LAYOUT = R.layout.refactor_layout_gift_page_item_normal;
    protected TextView valueText;
    protected ImageView balanceIcon;
    protected ImageView typeIcon;
    protected TextView bagNumText;
    protected SimpleDraweeView labelImage;

    public ScoreItemNormalViewHolder(View itemView) {
        super(itemView);
        valueText = (TextView) itemView.findViewById(R.id.txt_gift_value);
        balanceIcon = (ImageView) itemView.findViewById(R.id.img_balance_icon);
        typeIcon = (ImageView) itemView.findViewById(R.id.gift_type_icon);
        bagNumText = (TextView) itemView.findViewById(R.id.gift_bag_num);
        labelImage = (SimpleDraweeView) itemView.findViewById(R.id.img_gift_label);
    }

    @Override
    public void bindData(Object data, int position) {
        // The base holder receives the data before the null check, so it also sees null. A null
        // bind leaves this cell's views as they were.
        super.bindData(data, position);
        if (data == null) {
            return;
        }
        GiftModel gift = (GiftModel) data;

        // Only the first label id is used. A null or empty array, or an id the repository has no
        // label for, hides the label image.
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
        // The badge shows for type 1 only; every other type value hides it.
        if (gift.type != 1) {
            typeIcon.setVisibility(View.GONE);
        } else {
            typeIcon.setVisibility(View.VISIBLE);
        }
        // The text colour and balance icon are reset on every bind. The balance icon ends up
        // hidden for all score items.
        valueText.setTextColor(ContextUtils.getResources().getColor(R.color.inke_color_1));
        balanceIcon.setImageResource(R.drawable.pay_diamond);
        balanceIcon.setVisibility(View.GONE);

        //显示积分
        valueText.setText(gift.gold + "积分");
    }
}

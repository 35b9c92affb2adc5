/*
 * Holder for the free-gift cell layout. It sizes the icon the same way as the normal cells but
 * does its own binding. It sets the image and name, shows the pressed shade with no animation when
 * the model is selected, shows a type marker only for type 1 gifts, and hides the bag count on
 * every bind.
 */
package com.wellara.chorus.gift.view.slider.gift.page.holder.item;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.wellara.chorus.R;
import com.wellara.chorus.gift.model.GiftModel;
import com.wellara.chorus.utils.image.ChorusImageLoader;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;

public class ItemFreeViewHolder extends BaseRecycleViewHolder {
    protected TextView nameView;
    protected SimpleDraweeView iconView;
    protected View shadeView;
    protected ImageView typeIcon;
    protected TextView bagNumView;

    protected SimpleDraweeView labelView;

    public ItemFreeViewHolder(View itemView) {
        super(itemView);
        nameView = (TextView) itemView.findViewById(R.id.txt_gift_name);
        iconView = (SimpleDraweeView) itemView.findViewById(R.id.img_gift_icon);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) iconView.getLayoutParams();
        int iconHeight = itemView.getContext().getResources().getDimensionPixelSize(R.dimen.dimens_dip_50);
        // Same ratio as the normal cells: an icon height of 88 px gives a width of 140 px.
        params.width = (int) (iconHeight * (70.0 / 44.0));
        params.height = iconHeight;
        iconView.setLayoutParams(params);

        shadeView = itemView.findViewById(R.id.gift_wall_item_shade);
        typeIcon = (ImageView) itemView.findViewById(R.id.gift_type_icon);
        bagNumView = (TextView) itemView.findViewById(R.id.gift_bag_num);
        labelView = (SimpleDraweeView) itemView.findViewById(R.id.img_gift_label);
    }

    @Override
    public final void bindData(Object item, int position) {
        if (item == null) {
            return;
        }
        GiftModel model = (GiftModel) item;
        if (!TextUtils.isEmpty(model.image)) {
            // Loads without the fixed size used by the normal cells; an empty image leaves the
            // previous picture in place.
            ChorusImageLoader.loadImage(model.image, iconView, 0);
        }
        nameView.setText(model.name);

        if (model == null) {
            return;
        }

        // The shade is set or cleared on every bind, so a recycled cell never keeps another gift's
        // selection.
        if (!model.isSelected) {
            shadeView.setBackgroundDrawable(null);
        } else {
            shadeView.setBackgroundResource(R.drawable.gift_wall_item_pressed);
        }

        // Only type 1 shows the type marker; any other type hides it.
        if (model.type != 1) {
            typeIcon.setVisibility(View.GONE);
        } else {
            typeIcon.setVisibility(View.VISIBLE);
        }

        bagNumView.setVisibility(View.GONE);
    }
}

/*
 * Binds a PackersModel into a grid cell: item type as title, item name as subtitle, an in-use
 * badge, a selection shade with a breath animation on the icon, and an icon bitmap looked up in
 * EnterRoomBitmapManager. The constructor is protected, so instances come from subclasses or this
 * package. Every bind rewrites text visibility, shade, animation and badge so recycled holders
 * reflect only the current model.
 */
package com.cyvozo.gift.giftwall.slider.packers.page.holder;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvozo.gift.R;
import com.cyvozo.gift.enterroom.manager.EnterRoomBitmapManager;
import com.cyvozo.gift.giftwall.delegate.model.PackersModel;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.mechanism.image.BitmapUtils;

public class PackersItemNormalViewHolder extends BaseRecycleViewHolder<PackersModel> {

    public static final int layoutId = R.layout.packers_refactor_layout_gift_page_item_normal;

    private TextView titleView;
    private ImageView iconView;
    private TextView typeIconView;
    private TextView subtitleView;
    private View shadeView;

    private Animation breathAnim;

    protected PackersItemNormalViewHolder(View view) {
        super(view);
        titleView = (TextView) view.findViewById(R.id.txt_packers_title);
        iconView = (ImageView) view.findViewById(R.id.img_gift_icon);
        typeIconView = (TextView) view.findViewById(R.id.gift_type_icon);
        subtitleView = (TextView) view.findViewById(R.id.txt_packers_subtitle);
        shadeView = view.findViewById(R.id.packers_wall_item_shade);
    }

    @Override
    public void bindData(PackersModel data, int position) {
        // With a null model nothing is rebound.
        if (data == null) {
            return;
        }

        // Empty or null strings collapse the title or subtitle with GONE rather than leave an
        // empty row.
        if (TextUtils.isEmpty(data.getItem_type_name())) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(data.getItem_type_name());
        }
        if (TextUtils.isEmpty(data.getItem_name())) {
            subtitleView.setVisibility(View.GONE);
        } else {
            subtitleView.setVisibility(View.VISIBLE);
            subtitleView.setText(data.getItem_name());
        }
        // Shade and animation follow the select flag on every bind.
        if (!data.isSelect()) {
            shadeView.setBackgroundDrawable(null);
            stopBreathAnimation();
        } else {
            shadeView.setBackgroundResource(R.drawable.packers_wall_item_pressed);
            startBreathAnimation();
        }
        //使用状态
        if (data.getUsing() == 1) {
            // Visible only when using equals 1; INVISIBLE keeps the badge's space.
            typeIconView.setVisibility(View.VISIBLE);
        } else {
            typeIconView.setVisibility(View.INVISIBLE);
        }

        //图标
        Bitmap bitmap = EnterRoomBitmapManager.getInstance().getBitmap(data.getSmall_pic_res_id());
        // An invalid or absent bitmap leaves the icon's current image in place.
        if (BitmapUtils.isValid(bitmap)) {
            iconView.setImageBitmap(bitmap);
        }
    }

    private void startBreathAnimation() {
        // Loaded lazily once and restarted on later selections.
        if (breathAnim == null) {
            breathAnim = AnimationUtils.loadAnimation(getContext(), R.anim.gift_breath_anim);
        }
        iconView.startAnimation(breathAnim);
    }

    private void stopBreathAnimation() {
        // Nothing to cancel if no selection ever loaded the animation.
        if (breathAnim != null) {
            breathAnim.cancel();
            iconView.clearAnimation();
        }
    }

}

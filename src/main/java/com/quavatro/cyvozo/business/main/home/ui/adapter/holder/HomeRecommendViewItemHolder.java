/*
 * Binds a LiveModel to a recommend card whose width comes from the screen width. The card shows
 * the portrait, the description, the online count, a colored room-title label and a swinging
 * red-packet icon. A null model or a null creator hides the card, and there is no placeholder
 * state. Label backgrounds come from createBackground and are cached per holder under the chosen
 * color string, where new_color is used ahead of color. Taps open the room by live id with the
 * home-recommend-more source and a Bundle holding the 1-based position and the selected tag.
 */
package com.quavatro.cyvozo.business.main.home.ui.adapter.holder;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.blankj.utilcode.util.SizeUtils;
import com.wellara.chorus.R;
import com.quavatro.cyvozo.base.ui.display.DensityUtil;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.business.main.home.format.CountFormatter;
import com.quavatro.cyvozo.business.main.home.model.HomeRecommendTagManager;
import com.quavatro.cyvozo.business.main.home.model.entity.HomeRecommendTagModel;
import com.quavatro.cyvozo.common.plugin.model.FromRegistry;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.fresco.widget.AutoScaleDraweeView;
import com.quavatro.cyvozo.fresco.widget.SafetySimpleDraweeView;
import com.quavatro.cyvozo.mechanism.image2.ImageLoader;
import com.quavatro.cyvozo.mechanism.font.TypefaceCache;
import com.quavatro.cyvozo.mechanism.route.DMGT;

/**
 * 新页直播卡片ViewHolder
 */
public class HomeRecommendViewItemHolder extends BaseRecycleViewHolder<LiveModel> {

    private SafetySimpleDraweeView liveImage;
    private AutoScaleDraweeView iconView = (AutoScaleDraweeView) findView(R.id.iv_icon);
    private TextView descView = (TextView) findView(R.id.tv_desc);
    private TextView numView = (TextView) findView(R.id.tv_num);
    private TextView labelView = (TextView) findView(R.id.tv_label);
    private ArrayMap<String, Drawable> drawableCache = null;
    private float[] cornerRadii;
    /**
     * Computed in its initializer, so it is ready when the constructor uses it. Example: on a
     * 1080px-wide screen where 45dp comes to 135px, (1080 - 135) / 2 gives 472px, and integer
     * division drops the half pixel.
     */
    private int itemWidth = (DensityUtil.getScreenWidth(getContext()) - DensityUtil.dip2px(getContext(), 45)) / 2;
    private ObjectAnimator rotateAnimator;

    private View redPacketView;

    public HomeRecommendViewItemHolder(View itemView) {
        super(itemView);
        liveImage = (SafetySimpleDraweeView) findView(com.quavatro.cyvozo.R.id.iv_live);
        redPacketView = findView(R.id.iv_red_packet);
        // Width is fixed to itemWidth and the height wraps its content; the icon's target size
        // uses the same width with a 110dp height.
        itemView.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        int smallRadius = DensityUtil.dip2px(getContext(), 9);
        int largeRadius = DensityUtil.dip2px(getContext(), 9);
        iconView.setTargetSize(itemWidth, SizeUtils.dp2px(110f));
        // Same eight-value layout as setCornerRadii expects, with a 9dp radius on every corner.
        cornerRadii = new float[]{smallRadius, smallRadius, largeRadius, largeRadius, smallRadius, smallRadius, largeRadius, largeRadius};
    }

    public static HomeRecommendViewItemHolder create(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(com.quavatro.cyvozo.R.layout.layout_home_recommend_item, parent, false);
        return new HomeRecommendViewItemHolder(view);
    }

    @Override
    public void bindData(final LiveModel liveModel, final int position) {
        // A null model and a missing creator are handled alike: the card is hidden and nothing
        // else is reset.
        if (null == liveModel || liveModel.creator == null) {
            itemView.setVisibility(View.GONE);
            return;
        }

        itemView.setVisibility(View.VISIBLE);
        // Zero users gets the gray count, the static drawable and 4dp top padding; other counts
        // load the white online resource and reset the padding to 0 for recycled holders.
        if (liveModel.online_users == 0) {
            numView.setTextColor(getContext().getResources().getColor(com.quavatro.cyvozo.R.color.home_past_icon_border_no));
            liveImage.setImageResource(com.quavatro.cyvozo.R.drawable.home_pw_item_no_online);
            liveImage.setPadding(0, DensityUtil.dip2px(getContext(), 4), 0, 0);
        } else {
            numView.setTextColor(getContext().getResources().getColor(com.quavatro.cyvozo.R.color.white));
            ImageLoader.loadResource(liveImage, com.quavatro.cyvozo.R.drawable.home_pw_item_white_online, true);
            liveImage.setPadding(0, 0, 0, 0);
        }
        numView.setTypeface(TypefaceCache.getInstance().loadTypeface(getContext().getAssets(), "home_komet_pro_heavy_italic.otf"));
        numView.setText(CountFormatter.formatCount(liveModel.online_users));

        String icon = liveModel.creator.getPortrait();
        if (TextUtils.isEmpty(icon)) {
            iconView.setActualImageResource(com.quavatro.cyvozo.R.drawable.user_avatar_circle_place_holder);
        } else {
            iconView.setImageURI(icon);
        }

        descView.getPaint().setFakeBoldText(true);
        String desc = TextUtils.isEmpty(liveModel.desc) ? liveModel.name : liveModel.desc;
        // Unlike the recommend card, the text is not ellipsized here; it is desc, or name when
        // desc is empty, set as it stands.
        descView.setText(desc);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                HomeRecommendTagModel model = HomeRecommendTagManager.getInstance().getSelectedTag();

                Bundle extra = new Bundle();
                // The 1-based position is captured at bind, and empty tag fields are sent when no
                // tag is selected.
                extra.putString("position", (position + 1) + "");
                extra.putString("tag_id", model == null ? "" : model.tagid + "");
                extra.putString("tag_name", model == null ? "" : model.tag_name);
                extra.putString("token", HomeRecommendTagManager.getInstance().getNewCountText());
                DMGT.enterRoomByLiveId(getContext(), liveModel.id, FromRegistry.INSTANCE.getHomeRecommendMore(),0,extra);
            }
        });

        if (TextUtils.isEmpty(liveModel.room_title)) {
            labelView.setText("");
            labelView.setBackground(null);
            labelView.setVisibility(View.GONE);
        } else {
            labelView.setText(liveModel.room_title);
            labelView.setVisibility(View.VISIBLE);
            // new_color if it is non-empty, else color. The same choice is used for the lookup and
            // for the build, so the cache key matches what createBackground stores.
            if (drawableCache != null && drawableCache.get(TextUtils.isEmpty(liveModel.new_color)? liveModel.color:liveModel.new_color) != null) {
                labelView.setBackground(drawableCache.get(TextUtils.isEmpty(liveModel.new_color)?liveModel.color:liveModel.new_color));
            } else {
                labelView.setBackground(createBackground(TextUtils.isEmpty(liveModel.new_color)?liveModel.color :liveModel.new_color));
            }
        }

        // There is no pk badge in this card; the red packet alone controls the animator, starting
        // it when shown and cancelling it when hidden.
        if (liveModel.has_red) {
            redPacketView.setVisibility(View.VISIBLE);
            startRotation(redPacketView);
        } else {
            redPacketView.setVisibility(View.GONE);
            cancelRotation();
        }

    }

    /**
     * No '#' is added here, so each part goes to Color.parseColor as it stands: "#FF0000,#00FF00"
     * gives a left-to-right gradient. A string that splits into one element throws at index 1
     * inside the try and keeps the solid fill of color1.
     */
    private Drawable createBackground(String colorStr) {
        if (TextUtils.isEmpty(colorStr)) {
            colorStr = "#FF6793";
        }
        String color1 = colorStr;
        String color2 = "";
        try {
            if (colorStr.contains(",")) {
                String[] mColorArray = colorStr.split(",");
                color1 = mColorArray[0];
                color2 = mColorArray[1];
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        GradientDrawable mDrawable = new GradientDrawable();
        mDrawable.setCornerRadii(cornerRadii);
        if (TextUtils.isEmpty(color2)) {
            mDrawable.setColor(Color.parseColor(color1));
        } else {
            mDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
            mDrawable.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
            int[] colorArray = new int[]{Color.parseColor(color1), Color.parseColor(color2)};
            mDrawable.setColors(colorArray);
        }

        if (drawableCache == null) {
            drawableCache = new ArrayMap<>();
        }
        drawableCache.put(colorStr, mDrawable);
        return mDrawable;
    }

    private void startRotation(View view) {

        // Only one animator per holder: the old one is cancelled before the new infinite 900ms
        // swing through the keyframes 8 to 0 degrees starts.
        cancelRotation();
        rotateAnimator = ObjectAnimator.ofFloat(view, "rotation",
                8.0f, -8.0f, 5.0f, -5.0f,2.0f,-2.0f,0.0f,0.0f);
        rotateAnimator.setDuration(900);
        rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnimator.start();
    }

    /**
     * Public, so the red-packet swing can be stopped from outside this class; the animator stays
     * referenced after cancel.
     */
    public void cancelRotation() {
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
        }
    }
}

/*
 * Binds a LiveModel to the fixed-height recommend card in one of three states. The card is hidden
 * when the model or its creator is null, shows a placeholder with a tip text when isNull is set,
 * and otherwise shows the full card. The full card has the portrait, an ellipsized description,
 * the online count, a colored room-title label, and either a swinging red-packet icon or a pk
 * badge. Label backgrounds are GradientDrawables built by createBackground and kept in a cache
 * that belongs to the holder and is keyed by the color string. The single ObjectAnimator for the
 * red packet is cancelled and replaced on each start. Clicks open the room with a Bundle holding
 * the position and the selected tag, or open the recommendation description for the placeholder.
 */
package com.quavatro.cyvozo.business.main.home.ui.adapter.holder;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.blankj.utilcode.util.SizeUtils;
import com.wellara.chorus.R;
import com.quavatro.cyvozo.base.ui.display.DensityUtil;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.base.utils.android.ClickUtils;
import com.quavatro.cyvozo.business.main.home.format.CountFormatter;
import com.quavatro.cyvozo.business.main.home.model.HomeRecommendTagManager;
import com.quavatro.cyvozo.business.main.home.model.entity.HomeRecommendTagModel;
import com.quavatro.cyvozo.common.plugin.model.FromRegistry;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.util.UserViewUtils;
import com.quavatro.cyvozo.fresco.widget.AutoScaleDraweeView;
import com.quavatro.cyvozo.fresco.widget.SafetySimpleDraweeView;
import com.quavatro.cyvozo.mechanism.image2.ImageLoader;
import com.quavatro.cyvozo.mechanism.font.TypefaceCache;
import com.quavatro.cyvozo.mechanism.route.DMGT;

/**
 * 首页直播卡片ViewHolder
 */
public class HomeRecommendViewHolder extends BaseRecycleViewHolder<LiveModel> {
    /**
     * Cache of label backgrounds for this holder, keyed by the string handed to createBackground.
     * It is created on the first build and is never cleared in this class.
     */
    private ArrayMap<String, Drawable> drawableCache = null;
    private AutoScaleDraweeView iconView = (AutoScaleDraweeView) findView(R.id.iv_icon);
    private TextView descView;
    private TextView numView;
    private SafetySimpleDraweeView liveImage;
    private TextView labelView;
    private RelativeLayout numLayout;
    private RelativeLayout contentLayout;
    private ImageView pkStatusView;
    private View redPacketView;
    /**
     * At most one animator is held; startRotation cancels it before replacing it, and
     * cancelRotation keeps the reference for resumeRotation.
     */
    private ObjectAnimator rotateAnimator;
    /**
     * Eight values for setCornerRadii, as x/y pairs for top-left, top-right, bottom-right and
     * bottom-left. Both radii are 9dp, so every corner is rounded by 9dp.
     */
    private float[] cornerRadii;
    private View emptyView;

    public HomeRecommendViewHolder(View itemView) {
        super(itemView);
        iconView.setTargetSize(SizeUtils.dp2px(110f), SizeUtils.dp2px(90f));
        descView = (TextView) findView(R.id.tv_desc);
        numView = (TextView) findView(R.id.tv_num);
        liveImage = (SafetySimpleDraweeView) findView(com.quavatro.cyvozo.R.id.iv_live);
        labelView = (TextView) findView(R.id.tv_label);
        numLayout = (RelativeLayout) findView(com.quavatro.cyvozo.R.id.rl_num);
        contentLayout = (RelativeLayout) findView(com.quavatro.cyvozo.R.id.rl_content);
        emptyView = findView(com.quavatro.cyvozo.R.id.iv_empty);
        // The placeholder view starts hidden, and only the isNull branch of bindData shows it.
        emptyView.setVisibility(View.GONE);
        pkStatusView = (ImageView) findView(com.quavatro.cyvozo.R.id.iv_pk_status);
        redPacketView = findView(R.id.iv_red_packet);
        // Forces full width and a fixed 125dp height, whatever params the inflated layout had.
        itemView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                DensityUtil.dip2px(getContext(), 125)));

        int smallRadius = DensityUtil.dip2px(getContext(), 9F);
        int largeRadius = DensityUtil.dip2px(getContext(), 9F);
        cornerRadii = new float[]{smallRadius, smallRadius, largeRadius, largeRadius, smallRadius, smallRadius, largeRadius, largeRadius};
    }

    public static HomeRecommendViewHolder create(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(com.quavatro.cyvozo.R.layout.layout_home_past_item, parent, false);
        return new HomeRecommendViewHolder(view);
    }

    @Override
    public void bindData(final LiveModel liveModel, final int position) {
        if (null == liveModel) {
            itemView.setVisibility(View.GONE);
            return;
        }

        // Placeholder card: the count, label and badges are hidden and the rotation is cancelled.
        // This holder may be recycled from a red-packet card whose animator would otherwise keep
        // running.
        if (liveModel.isNull) {
            itemView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.VISIBLE);
            numLayout.setVisibility(View.GONE);
            labelView.setVisibility(View.GONE);
            descView.setGravity(Gravity.CENTER);
            redPacketView.setVisibility(View.GONE);
            pkStatusView.setVisibility(View.GONE);
            cancelRotation();
            descView.setText(ContextUtils.getString(com.quavatro.cyvozo.R.string.home_recommend_empty_tip));
            // The method reference replaces any room-entry listener left from an earlier bind.
            itemView.setOnClickListener(HomeRecommendViewHolder.this::onEmptyClick);
            return;
        }

        // No creator: the card is hidden, as for a null model.
        if (liveModel.creator == null) {
            itemView.setVisibility(View.GONE);
            return;
        }

        // Undoes each change the placeholder branch makes, so a holder recycled from a placeholder
        // shows the full layout again.
        itemView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        numLayout.setVisibility(View.VISIBLE);
        labelView.setVisibility(View.VISIBLE);
        descView.setGravity(Gravity.NO_GRAVITY);

        // The red packet wins: with has_red set, the pk badge is hidden even when pk_status is 1.
        // Without it, the animator is cancelled and the pk badge follows pk_status.
        if (liveModel.has_red) {
            pkStatusView.setVisibility(View.GONE);
            redPacketView.setVisibility(View.VISIBLE);
            startRotation(redPacketView);
        } else {
            redPacketView.setVisibility(View.GONE);
            cancelRotation();
            if (liveModel.pk_status == 1) {
                pkStatusView.setVisibility(View.VISIBLE);
            } else {
                pkStatusView.setVisibility(View.GONE);
            }

        }

        // Zero users shows the static no-online drawable, the gray count and 4dp top padding.
        // Otherwise the white online resource is loaded and the padding is reset to 0, which a
        // recycled holder needs.
        if (liveModel.online_users == 0) {
            liveImage.setImageResource(com.quavatro.cyvozo.R.drawable.home_pw_item_no_online);
            numView.setTextColor(getContext().getResources().getColor(com.quavatro.cyvozo.R.color.home_past_icon_border_no));
            liveImage.setPadding(0, DensityUtil.dip2px(getContext(), 4), 0, 0);
        } else {
            ImageLoader.loadResource(liveImage, com.quavatro.cyvozo.R.drawable.home_pw_item_white_online, true);
            numView.setTextColor(getContext().getResources().getColor(com.quavatro.cyvozo.R.color.white));
            liveImage.setPadding(0, 0, 0, 0);
        }
        numView.setTypeface(TypefaceCache.getInstance().loadTypeface(getContext().getAssets(), "home_komet_pro_heavy_italic.otf"));
        numView.setText(CountFormatter.formatCount(liveModel.online_users));


        String icon = liveModel.creator.getPortrait();
        // An empty portrait URL shows the placeholder avatar resource instead of calling
        // setImageURI.
        if (TextUtils.isEmpty(icon)) {
            iconView.setActualImageResource(com.quavatro.cyvozo.R.drawable.user_avatar_circle_place_holder);
        } else {
            iconView.setImageURI(icon);
        }

        descView.getPaint().setFakeBoldText(true);

        // desc falls back to name when it is empty. Fake bold is set just before, so ellipsizeText
        // receives the bold paint along with one line and a 100dp width.
        String desc = TextUtils.isEmpty(liveModel.desc) ? liveModel.name : liveModel.desc;
        descView.setText(UserViewUtils.ellipsizeText(desc, descView.getPaint(), 1, DensityUtil.dip2px(getContext(), 100)));

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeRecommendTagModel model = HomeRecommendTagManager.getInstance().getSelectedTag();

                Bundle extra = new Bundle();
                // The position is sent 1-based, so the card bound at position 0 sends "1", and it
                // is the position captured at bind time. With no selected tag, tag_id and tag_name
                // are empty strings.
                extra.putString("position", (position + 1) + "");
                extra.putString("tag_id", model == null ? "" : model.tagid + "");
                extra.putString("tag_name", model == null ? "" : model.tag_name);
                extra.putString("token", HomeRecommendTagManager.getInstance().getNewCountText());

                DMGT.enterRoomByLiveId(getContext(), liveModel.id, FromRegistry.INSTANCE.getRecommend(), 0, extra);

            }
        });

        if (TextUtils.isEmpty(liveModel.room_title)) {
            labelView.setText("");
            labelView.setBackground(null);
            labelView.setVisibility(View.GONE);
        } else {
            labelView.setText(liveModel.room_title);
            labelView.setVisibility(View.VISIBLE);
            // The lookup uses new_color as it stands, which is the key createBackground stores for
            // a non-empty input, so cards with the same color string share one drawable.
            if (drawableCache != null && drawableCache.get(liveModel.new_color) != null) {
                labelView.setBackground(drawableCache.get(liveModel.new_color));
            } else {
                labelView.setBackground(createBackground(liveModel.new_color));
            }
        }

    }

    private void onEmptyClick(View view) {
        if (ClickUtils.isFastDoubleClick(view))
            return;

        DMGT.openRecommendDes(getContext());
    }

    /**
     * A comma pair becomes a left-to-right gradient, with a missing '#' added to each part:
     * "FF6793,FFA500" gives "#FF6793" to "#FFA500". "FF0000," splits into one element, so reading
     * index 1 throws inside the try after color1 has already become "#FF0000"; color2 stays empty
     * and a solid fill results.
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
                if (!color1.startsWith("#")) {
                    color1 = "#" + color1;
                }
                color2 = mColorArray[1];
                if (!color2.startsWith("#")) {
                    color2 = "#" + color2;
                }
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

        // The key is colorStr as received, not the parsed colors, so "a,b" and "#a,#b" get
        // separate entries.
        drawableCache.put(colorStr,mDrawable);
        return mDrawable;
    }

    /**
     * Cancelling first keeps a rebound holder from running two animators on the same view.
     */
    private void startRotation(View view) {
        cancelRotation();
        // Eight keyframes over 900ms make seven segments of about 129ms each. The closing 0 to 0
        // segment holds still before the infinite repeat.
        rotateAnimator = ObjectAnimator.ofFloat(view, "rotation",
                8.0f, -8.0f, 5.0f, -5.0f,2.0f,-2.0f,0.0f,0.0f);
        rotateAnimator.setDuration(900);
        rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnimator.start();
    }

    /**
     * Restarts the held animator from its first keyframe if it is not running, for example after
     * cancelRotation. Before the first startRotation it does nothing.
     */
    public void resumeRotation() {
        if (rotateAnimator != null && !rotateAnimator.isRunning()) {
            rotateAnimator.start();
        }
    }

    public void cancelRotation() {
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
        }
    }
}

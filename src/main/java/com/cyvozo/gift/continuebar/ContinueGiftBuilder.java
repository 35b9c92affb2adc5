/*
 * Builds, in code, the row that shows a continued gift send and attaches it to the given parent.
 * buildContinueView creates a RelativeLayout, adds it to the parent at wrap-content width and a
 * fixed 40dp height, and then fills it with views that find one another only through their R.id
 * values. A left divider, a round avatar, a stack of gift texts, the gift image and a right
 * divider follow each other from left to right. A background spans from the left divider to the
 * right divider, and a "continue" image and a "×count" group follow to the right of that
 * background. applyTextStyle gives two of the texts their shared single-line look, and the caller
 * gets the finished row back so it can look up and fill the views by id.
 */
package com.cyvozo.gift.continuebar;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.cyvozo.gift.R;
import com.quavatro.cyvozo.base.ui.display.DensityUtil;
import com.quavatro.cyvozo.fresco.widget.AutoScaleDraweeView;
import com.quavatro.cyvozo.mechanism.highperformwidgets.AlphaOptimizeRelativeLayout;

public class ContinueGiftBuilder {

    /**
     * The returned row is already a child of viewGroup when this method returns, so calling it
     * twice on the same parent adds two rows. Every size is converted from dp or sp through
     * DensityUtil while the row is being built.
     */
    public static View buildContinueView(ViewGroup viewGroup) {
        Context context = viewGroup.getContext();

        RelativeLayout layout = new RelativeLayout(context);
        layout.setMinimumHeight(DensityUtil.dpToPx(context, 50));

        // The row's width follows its content, but its height is fixed at 40dp, so children of
        // 44dp, such as the gift block and the gift image, are centered in a row shorter than they
        // are.
        ViewGroup.LayoutParams barParams = new ViewGroup.LayoutParams(0, 0);
        barParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        barParams.height = DensityUtil.dpToPx(context, 40);
        viewGroup.addView(layout, barParams);

        SimpleDraweeView continueInfoBackground = new SimpleDraweeView(context);
        continueInfoBackground.setId(R.id.continue_info_background);
        GenericDraweeHierarchyBuilder backgroundBuilder = new GenericDraweeHierarchyBuilder(context.getResources());
        // FIT_XY stretches any image set later to fill the background's bounds exactly, without
        // keeping its aspect ratio.
        backgroundBuilder.setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY);
        continueInfoBackground.setHierarchy(backgroundBuilder.build());
        RelativeLayout.LayoutParams backgroundParams = new RelativeLayout.LayoutParams(0, 0);
        backgroundParams.width = DensityUtil.dpToPx(context, 156);
        backgroundParams.height = DensityUtil.dpToPx(context, 33);
        // Both anchor views, view_placeholder_left and view_placeholder, are added further down.
        // RelativeLayout resolves these rules by id at measure time, so the order of the addView
        // calls does not matter, but both ids must stay children of this same layout for the
        // background to span from one divider to the other.
        backgroundParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.view_placeholder_left);
        backgroundParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.view_placeholder);
        backgroundParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layout.addView(continueInfoBackground, backgroundParams);

        //头像左边竖线
        View viewLeft = new View(context);
        // This 1dp divider has no horizontal rule, so it sits at the row's left edge and starts
        // the chain that the avatar, the gift info box, the gift icon and the right divider follow
        // in turn.
        viewLeft.setId(R.id.view_placeholder_left);
        viewLeft.setBackgroundColor(ContextCompat.getColor(context, R.color.inke_color_29));
        RelativeLayout.LayoutParams leftDividerParams = new RelativeLayout.LayoutParams(0, 0);
        leftDividerParams.width = DensityUtil.dpToPx(context, 1);
        leftDividerParams.height = DensityUtil.dpToPx(context, 33);
        leftDividerParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layout.addView(viewLeft, leftDividerParams);

        //创建者头像
        AutoScaleDraweeView imgCreatorIcon = new AutoScaleDraweeView(context);
        imgCreatorIcon.setId(R.id.img_creator_icon);
        GenericDraweeHierarchyBuilder creatorIconBuilder = new GenericDraweeHierarchyBuilder(context.getResources());
        creatorIconBuilder.setPlaceholderImage(R.drawable.user_avatar_circle_place_holder);
        creatorIconBuilder.setPlaceholderImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        // With a fade duration of zero, a loaded avatar replaces the placeholder at once instead
        // of cross-fading. The circle rounding then clips both the placeholder and the image to a
        // 31dp disc.
        creatorIconBuilder.setFadeDuration(0);

        RoundingParams params = new RoundingParams();
        params.setRoundAsCircle(true);
        creatorIconBuilder.setRoundingParams(params);
        imgCreatorIcon.setHierarchy(creatorIconBuilder.build());
        RelativeLayout.LayoutParams creatorIconParams = new RelativeLayout.LayoutParams(0, 0);
        // One value feeds both the layout size and setTargetSize, so the two stay equal; change
        // them together.
        int iconSize = DensityUtil.dpToPx(context, 31);
        creatorIconParams.width = iconSize;
        creatorIconParams.height = iconSize;
        creatorIconParams.addRule(RelativeLayout.CENTER_VERTICAL);
        creatorIconParams.addRule(RelativeLayout.RIGHT_OF, R.id.view_placeholder_left);
        imgCreatorIcon.setTargetSize(iconSize, iconSize);
        layout.addView(imgCreatorIcon, creatorIconParams);

        RelativeLayout rlGiftInfo = new RelativeLayout(context);
        rlGiftInfo.setId(R.id.rl_gift_info);
        // Gravity on a RelativeLayout moves its children as a block, so the stacked texts are
        // centered vertically in the 76dp by 44dp box instead of sitting at its top.
        rlGiftInfo.setGravity(Gravity.CENTER_VERTICAL);
        RelativeLayout.LayoutParams giftInfoParams = new RelativeLayout.LayoutParams(0, 0);
        giftInfoParams.width = DensityUtil.dpToPx(context, 76);
        giftInfoParams.height = DensityUtil.dpToPx(context, 44);
        giftInfoParams.addRule(RelativeLayout.CENTER_VERTICAL);
        giftInfoParams.leftMargin = DensityUtil.dpToPx(context, 6);
        giftInfoParams.rightMargin = DensityUtil.dpToPx(context, 7);
        giftInfoParams.addRule(RelativeLayout.RIGHT_OF, R.id.img_creator_icon);
        layout.addView(rlGiftInfo, giftInfoParams);

        TextView txtGiftInfo = new TextView(context);
        txtGiftInfo.setId(R.id.txt_gift_info);
        // After applyTextStyle, the text stays on one line, is capped at four ems and ends in an
        // ellipsis, so long text is cut instead of widening the fixed 76dp box.
        applyTextStyle(context, txtGiftInfo);
        txtGiftInfo.setText("");

        RelativeLayout.LayoutParams giftInfoTextParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        giftInfoTextParams.topMargin = DensityUtil.dpToPx(context, 1);
        rlGiftInfo.addView(txtGiftInfo, giftInfoTextParams);

        TextView txtGiftDescFlag = new TextView(context);
        txtGiftDescFlag.setId(R.id.txt_gift_desc_flag);
        // The label comes from the gift_send string resource and sits under the first text.
        // txt_gift_desc is placed to its right, on the same line.
        txtGiftDescFlag.setText(R.string.gift_send);
        txtGiftDescFlag.setTextColor(ContextCompat.getColor(context, R.color.gift_continue_desc));
        txtGiftDescFlag.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.spToPx(context, 10));
        RelativeLayout.LayoutParams descFlagParams = new RelativeLayout.LayoutParams(0, 0);
        descFlagParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        descFlagParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        descFlagParams.addRule(RelativeLayout.BELOW, R.id.txt_gift_info);
        descFlagParams.topMargin = DensityUtil.dpToPx(context, 0.5f);
        rlGiftInfo.addView(txtGiftDescFlag, descFlagParams);

        TextView txtGiftDesc = new TextView(context);
        txtGiftDesc.setId(R.id.txt_gift_desc);
        // The color and size set below override the sender color and the 13sp size that
        // applyTextStyle gives, so those calls must stay after it. The single-line, ellipsis and
        // four-em limits still hold.
        applyTextStyle(context, txtGiftDesc);
        txtGiftDesc.setLineSpacing(DensityUtil.spToPx(context, 3), 1);
        txtGiftDesc.setText("");
        txtGiftDesc.setTextColor(ContextCompat.getColor(context, R.color.gift_continue_desc));
        txtGiftDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.spToPx(context, 10));

        RelativeLayout.LayoutParams descParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        descParams.leftMargin = DensityUtil.dpToPx(context, 3);
        descParams.addRule(RelativeLayout.BELOW, R.id.txt_gift_info);
        descParams.addRule(RelativeLayout.RIGHT_OF, R.id.txt_gift_desc_flag);
        descParams.topMargin = DensityUtil.dpToPx(context, 0.5f);
        rlGiftInfo.addView(txtGiftDesc, descParams);

        //礼物图标
        SimpleDraweeView imgGiftIcon = new SimpleDraweeView(context);
        imgGiftIcon.setId(R.id.img_gift_icon);
        imgGiftIcon.setVisibility(View.VISIBLE);
        GenericDraweeHierarchyBuilder giftIconBuilder = new GenericDraweeHierarchyBuilder(context.getResources());

        giftIconBuilder.setPlaceholderImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        // A fade duration of zero makes a new gift image appear at once. The rounding params are
        // set with circle rounding turned off.
        giftIconBuilder.setFadeDuration(0);
        RoundingParams round = new RoundingParams();
        round.setRoundAsCircle(false);
        giftIconBuilder.setRoundingParams(round);
        imgGiftIcon.setHierarchy(giftIconBuilder.build());
        RelativeLayout.LayoutParams giftIconParams = new RelativeLayout.LayoutParams(0, 0);
        giftIconParams.width = DensityUtil.dpToPx(context, 44);
        giftIconParams.height = DensityUtil.dpToPx(context, 44);
        giftIconParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        giftIconParams.addRule(RelativeLayout.RIGHT_OF, R.id.rl_gift_info);
        layout.addView(imgGiftIcon, giftIconParams);

        View viewPlaceholder = new View(context);
        viewPlaceholder.setId(R.id.view_placeholder);
        // This is the right end of the chain. The background's ALIGN_RIGHT rule ends here, so the
        // background covers everything from the left divider through this divider.
        viewPlaceholder.setBackgroundColor(ContextCompat.getColor(context, R.color.inke_color_29));
        RelativeLayout.LayoutParams rightDividerParams = new RelativeLayout.LayoutParams(0, 0);
        rightDividerParams.width = DensityUtil.dpToPx(context, 1);
        rightDividerParams.height = DensityUtil.dpToPx(context, 44);
        rightDividerParams.addRule(RelativeLayout.CENTER_VERTICAL);
        rightDividerParams.addRule(RelativeLayout.RIGHT_OF, R.id.img_gift_icon);
        layout.addView(viewPlaceholder, rightDividerParams);

        SimpleDraweeView imgContinueTxt = new SimpleDraweeView(context);
        imgContinueTxt.setId(R.id.img_continue_txt);
        GenericDraweeHierarchyBuilder continueTxtBuilder = new GenericDraweeHierarchyBuilder(context.getResources());
        // The "continue" artwork is shown through the hierarchy's placeholder slot, so it appears
        // without any image URI being set.
        continueTxtBuilder.setPlaceholderImage(R.drawable.continue_txt);
        continueTxtBuilder.setRoundingParams(new RoundingParams());
        imgContinueTxt.setHierarchy(continueTxtBuilder.build());
        RelativeLayout.LayoutParams continueTxtParams = new RelativeLayout.LayoutParams(0, 0);
        continueTxtParams.width = DensityUtil.dpToPx(context, 22);
        continueTxtParams.height = DensityUtil.dpToPx(context, 10);
        // Its bottom edge matches the background's, and it is placed just past the background's
        // right end. The counter group uses the same ALIGN_BOTTOM rule, so the artwork and the
        // count share a bottom line.
        continueTxtParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.continue_info_background);
        continueTxtParams.addRule(RelativeLayout.RIGHT_OF, R.id.continue_info_background);
        layout.addView(imgContinueTxt, continueTxtParams);

        AlphaOptimizeRelativeLayout rlContinueNum = new AlphaOptimizeRelativeLayout(context);
        rlContinueNum.setId(R.id.continue_num);
        rlContinueNum.setPadding(
                DensityUtil.dpToPx(context, 0),
                DensityUtil.dpToPx(context, 0),
                DensityUtil.dpToPx(context, 5),
                DensityUtil.dpToPx(context, 0));
        RelativeLayout.LayoutParams continueNumParams = new RelativeLayout.LayoutParams(0, 0);
        continueNumParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        continueNumParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        continueNumParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // The 6dp left margin separates the count from the artwork. The group's 5dp right padding
        // and 5dp right margin add up to 10dp of space after the count.
        continueNumParams.leftMargin = DensityUtil.dpToPx(context, 6);
        continueNumParams.rightMargin = DensityUtil.dpToPx(context, 5);
        continueNumParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.continue_info_background);
        continueNumParams.addRule(RelativeLayout.RIGHT_OF, R.id.img_continue_txt);
        layout.addView(rlContinueNum, continueNumParams);

        // Shadow copies of the "×" and count texts, drawn beneath the plain ones
        TextView txtLogShadow = new TextView(context);
        txtLogShadow.setId(R.id.txt_log_shadow);
        txtLogShadow.setGravity(Gravity.BOTTOM);
        txtLogShadow.setPadding(
                DensityUtil.dpToPx(context, 0),
                DensityUtil.dpToPx(context, 0),
                DensityUtil.dpToPx(context, 3),
                DensityUtil.dpToPx(context, 0));
        // setShadowLayer takes pixels: a blur radius of 3, no horizontal offset and a 1px downward
        // offset, in color inke_color_906.
        txtLogShadow.setShadowLayer(3.0f, 0.0f, 1.0f, ContextCompat.getColor(context, R.color.inke_color_906));
        txtLogShadow.setText("×");

        // Pixel units, so this size does not follow the user's font scale, unlike the
        // sp-based 13 of applyTextStyle.
        txtLogShadow.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dpToPx(context, 28));
        txtLogShadow.setTypeface(null, Typeface.BOLD);
        txtLogShadow.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams logShadowParams = new RelativeLayout.LayoutParams(0, 0);
        logShadowParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        logShadowParams.height = DensityUtil.dpToPx(context, 44);
        // This view has no horizontal rule, so it starts at the group's left edge, as txt_log
        // does, and the two "×" glyphs overlap.
        rlContinueNum.addView(txtLogShadow, logShadowParams);

        TextView txtTimesShadow = new TextView(context);
        txtTimesShadow.setId(R.id.txt_times_shadow);
        txtTimesShadow.setGravity(Gravity.BOTTOM);
        txtTimesShadow.setPadding(
                DensityUtil.dpToPx(context, 0),
                DensityUtil.dpToPx(context, 0),
                DensityUtil.dpToPx(context, 5),
                DensityUtil.dpToPx(context, 0));
        txtTimesShadow.setShadowLayer(3.0f, 0.0f, 1.0f, ContextCompat.getColor(context, R.color.inke_color_906));
        // This starts as "1", the same as txt_times. Any later change to the count must set both
        // txt_times and txt_times_shadow, or the shadow will show a different number under the
        // plain one.
        txtTimesShadow.setText("1");
        txtTimesShadow.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dpToPx(context, 28));
        txtTimesShadow.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams timesShadowParams = new RelativeLayout.LayoutParams(0, 0);
        timesShadowParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        timesShadowParams.height = DensityUtil.dpToPx(context, 44);
        timesShadowParams.addRule(RelativeLayout.RIGHT_OF, R.id.txt_log_shadow);
        rlContinueNum.addView(txtTimesShadow, timesShadowParams);


        TextView txtLog = new TextView(context);
        txtLog.setId(R.id.txt_log);
        txtLog.setGravity(Gravity.BOTTOM);
        txtLog.setPadding(
                DensityUtil.dpToPx(context, 0),
                DensityUtil.dpToPx(context, 0),
                DensityUtil.dpToPx(context, 3),
                DensityUtil.dpToPx(context, 0));
        txtLog.setText("×");
        txtLog.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dpToPx(context, 28));
        txtLog.setTypeface(null, Typeface.BOLD);
        txtLog.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams logParams = new RelativeLayout.LayoutParams(0, 0);
        logParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        logParams.height = DensityUtil.dpToPx(context, 44);
        // With no vertical rule, both the plain texts and the shadow texts start at the group's
        // top. The 1dp bottom margin only adds to the wrap-content height of the counter group.
        logParams.bottomMargin = DensityUtil.dpToPx(context, 1);
        rlContinueNum.addView(txtLog, logParams);

        TextView txtTimes = new TextView(context);
        txtTimes.setId(R.id.txt_times);
        txtTimes.setGravity(Gravity.BOTTOM);
        txtTimes.setPadding(
                DensityUtil.dpToPx(context, 0),
                DensityUtil.dpToPx(context, 0),
                DensityUtil.dpToPx(context, 5),
                DensityUtil.dpToPx(context, 0));
        txtTimes.setText("1");
        txtTimes.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dpToPx(context, 28));
        txtTimes.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams timesParams = new RelativeLayout.LayoutParams(0, 0);
        timesParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        timesParams.height = DensityUtil.dpToPx(context, 44);
        timesParams.bottomMargin = DensityUtil.dpToPx(context, 1);
        // Each shadow text uses the same text, size, padding and anchor as its plain partner, so
        // it lands directly under it. Change any of these in both views of a pair.
        timesParams.addRule(RelativeLayout.RIGHT_OF, R.id.txt_log);
        rlContinueNum.addView(txtTimes, timesParams);
        return layout;
    }

    /**
     * This is used for txt_gift_info and txt_gift_desc. Anything a caller sets afterwards wins,
     * such as the smaller size and description color of txt_gift_desc.
     */
    private static void applyTextStyle(Context context, TextView textView) {
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setSingleLine(true);
        // The em cap is worked out at measure time from the current line height, so a smaller text
        // size set later also narrows the cap.
        textView.setMaxEms(4);
        textView.setTextColor(ContextCompat.getColor(context, R.color.gift_continue_sender));
        // Sp units, so 13 follows the user's font scale.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f);
    }
}

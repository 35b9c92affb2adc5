/*
 * Reads the banner and indicator XML attributes from a view's attribute set and copies them, with
 * defaults, into the BannerConfig given at construction. applyAttributes obtains one TypedArray,
 * runs the banner pass and then the indicator pass over it, and recycles it afterwards. With a
 * null attribute set the config is left untouched.
 */
package com.zhpan.bannerview.config;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;

import com.zhpan.bannerview.R;

public class BannerAttributeParser {

    private BannerConfig config;

    public BannerAttributeParser(BannerConfig config) {
        this.config = config;
    }

    public void applyAttributes(Context context, AttributeSet attributeSet) {
        if (attributeSet != null) {
            // Both passes must read from this TypedArray before the recycle call below, so they
            // run in sequence between obtaining and recycling it.
            TypedArray typedArray = context.obtainStyledAttributes(attributeSet,
                    R.styleable.BannerViewPager);
            applyBannerAttributes(typedArray);
            applyIndicatorAttributes(typedArray);
            typedArray.recycle();
        }
    }

    private void applyIndicatorAttributes(TypedArray typedArray) {
        int checkedColor = typedArray.getColor(R.styleable.BannerViewPager_bvp_indicator_checked_color,
                Color.parseColor("#8C18171C"));
        int normalColor = typedArray.getColor(R.styleable.BannerViewPager_bvp_indicator_normal_color,
                Color.parseColor("#8C6C6D72"));
        // getDimension returns pixels. When the attribute is absent, the fallback is 8dp converted
        // by dp2px, and the result is truncated to int.
        int indicatorRadius = (int) typedArray.getDimension(R.styleable.BannerViewPager_bvp_indicator_radius,
                com.zhpan.bannerview.utils.BannerUtils.dp2px(8.0F));
        int indicatorGravity = typedArray.getInt(R.styleable.BannerViewPager_bvp_indicator_gravity,
                0);
        int indicatorStyle = typedArray.getInt(R.styleable.BannerViewPager_bvp_indicator_style,
                0);
        int indicatorSlideMode = typedArray.getInt(R.styleable.BannerViewPager_bvp_indicator_slide_mode,
                0);
        int indicatorVisibility = typedArray.getInt(R.styleable.BannerViewPager_bvp_indicator_visibility,
                0);
        // The attributes are read checked-first, but the config takes the normal color first and
        // the checked color second.
        config.setIndicatorColors(normalColor, checkedColor);
        // One radius value drives several settings: both radii, the spacing, and half of it as the
        // size. For example, a 16px radius gives spacing 16 and size 8, and an odd 9px radius
        // gives size 4 through integer division.
        config.setIndicatorRadius(indicatorRadius, indicatorRadius);
        config.setIndicatorGravity(indicatorGravity);
        config.setIndicatorStyle(indicatorStyle);
        config.setIndicatorSlideMode(indicatorSlideMode);
        config.setIndicatorVisibility(indicatorVisibility);
        config.setIndicatorSpacing(indicatorRadius);
        config.setIndicatorSize(indicatorRadius / 2);
    }

    private void applyBannerAttributes(TypedArray typedArray) {
        // When unset, the interval defaults to 3000, and autoPlay and canLoop both default to
        // true.
        int interval = typedArray.getInteger(R.styleable.BannerViewPager_bvp_interval, 3000);
        boolean autoPlay = typedArray.getBoolean(R.styleable.BannerViewPager_bvp_auto_play, true);
        boolean canLoop = typedArray.getBoolean(R.styleable.BannerViewPager_bvp_can_loop, true);
        int pageMargin = (int) typedArray.getDimension(R.styleable.BannerViewPager_bvp_page_margin, 0);
        int roundCorner = (int) typedArray.getDimension(R.styleable.BannerViewPager_bvp_round_corner, 0);
        // The absent-attribute default is -1000, the same value BannerConfig's constructor stores,
        // so a missing attribute keeps that value.
        int revealWidth = (int) typedArray.getDimension(R.styleable.BannerViewPager_bvp_reveal_width, -1000);
        int pageStyle = typedArray.getInt(R.styleable.BannerViewPager_bvp_page_style, 0);
        int scrollDuration = typedArray.getInt(R.styleable.BannerViewPager_bvp_scroll_duration,
                0);

        config.setInterval(interval);
        config.setAutoPlay(autoPlay);
        config.setCanLoop(canLoop);
        config.setPageMargin(pageMargin);
        config.setRoundCorner(roundCorner);
        config.setRevealWidth(revealWidth);
        config.setPageStyle(pageStyle);
        config.setScrollDuration(scrollDuration);
    }
}

// Stand-in for BannerViewPager's IndicatorOptions (com.zhpan.indicator.option, not served by any
// registry): the indicator settings a banner config collects. Its setters' public names are not
// known, so they keep the names the code uses; what each one sets is noted on it.
package com.zhpan.indicator.option;

public class IndicatorOptions {

    private int normalSliderColor;
    private int checkedSliderColor;
    private float normalSliderWidth;
    private float checkedSliderWidth;
    private int indicatorStyle;
    private int slideMode;
    private float sliderGap;
    private float sliderHeight;
    private int currentPosition;
    private float slideProgress;

    public IndicatorOptions() {
    }

    /** Slider colors: normal, then checked. */
    public void a(int normalColor, int checkedColor) {
        normalSliderColor = normalColor;
        checkedSliderColor = checkedColor;
    }

    /** Slider widths: normal, then checked. */
    public void a(float normalWidth, float checkedWidth) {
        normalSliderWidth = normalWidth;
        checkedSliderWidth = checkedWidth;
    }

    /** Indicator style. */
    public void a(int style) {
        indicatorStyle = style;
    }

    /** Slide mode. */
    public void b(int mode) {
        slideMode = mode;
    }

    /** Gap between sliders. */
    public void a(float gap) {
        sliderGap = gap;
    }

    /** Slider height. */
    public void b(float height) {
        sliderHeight = height;
    }

    /** Current position. */
    public void d(int position) {
        currentPosition = position;
    }

    /** Slide progress of the current page, 0 to 1. */
    public void c(float progress) {
        slideProgress = progress;
    }
}

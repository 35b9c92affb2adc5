/*
 * Mutable settings holder for the banner view. Timing, looping, page layout and paging style live
 * in plain fields with getters and setters. The indicator setters forward their values to the one
 * IndicatorOptions instance this class creates and exposes through getIndicatorConfig. Several
 * fields (current position, side scale, loop flag, reveal offset) have no setter here, so their
 * getters return the initial values.
 */
package com.zhpan.bannerview.config;

public class BannerConfig {
    private com.zhpan.indicator.option.IndicatorOptions indicatorConfig;
    /**
     * Starts at -1, and nothing in this class assigns it again, so getCurrentPosition returns -1.
     */
    private int currentPosition = -1;
    private int interval;
    private boolean canLoop;
    private boolean autoPlay = false;
    private int pageStyle = 0;
    private Margins margins;
    /**
     * Fixed at 0.85 with no setter, so getSideScale always returns this value.
     */
    private float sideScale = .85f;

    private int pageMargin;
    private int revealWidth;
    private int revealOffset;
    private int roundCorner;
    private int scrollDuration;
    private int indicatorGravity;
    private int indicatorVisibility = 0;
    private boolean loopEnabled = true;
    private int pageScrollMode = 0;

    /**
     * The page margin starts at 20dp converted to pixels, and the reveal width and offset both
     * start at -1000. The parser's default for an absent reveal-width attribute is also -1000, so
     * a missing attribute leaves the value unchanged.
     */
    public BannerConfig() {
        indicatorConfig = new com.zhpan.indicator.option.IndicatorOptions();
        pageMargin = com.zhpan.bannerview.utils.BannerUtils.dp2px(20.0F);
        revealWidth = -1000;
        revealOffset = -1000;
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public boolean isCanLoop() {
        return canLoop;
    }

    public void setCanLoop(boolean canLoop) {
        this.canLoop = canLoop;
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public int getIndicatorGravity() {
        return indicatorGravity;
    }

    public void setIndicatorGravity(int indicatorGravity) {
        this.indicatorGravity = indicatorGravity;
    }

    /**
     * The argument order is normal then checked, and both values are handed unchanged to the
     * indicator options object.
     */
    public void setIndicatorColors(int normalColor, int checkedColor) {
        indicatorConfig.a(normalColor,checkedColor);
    }

    /**
     * The radii arrive as ints and are widened to float before being passed to the indicator
     * options.
     */
    public void setIndicatorRadius(int normalRadius, int checkedRadius) {
        indicatorConfig.a((float) normalRadius, (float) checkedRadius);
    }

    public com.zhpan.indicator.option.IndicatorOptions getIndicatorConfig() {
        return indicatorConfig;
    }


    public int getPageMargin() {
        return pageMargin;
    }

    public void setPageMargin(int pageMargin) {
        this.pageMargin = pageMargin;
    }

    public int getRevealWidth() {
        return revealWidth;
    }

    public void setRevealWidth(int revealWidth) {
        this.revealWidth = revealWidth;
    }

    public int getRevealOffset() {
        return revealOffset;
    }

    public void setIndicatorStyle(int indicatorStyle) {
        indicatorConfig.a(indicatorStyle);
    }

    public void setIndicatorSlideMode(int indicatorSlideMode) {
        indicatorConfig.b(indicatorSlideMode);
    }

    /**
     * Takes a float, so the parser's int radius is widened implicitly when it is passed in here.
     */
    public void setIndicatorSpacing(float indicatorSpacing) {
        indicatorConfig.a(indicatorSpacing);
    }

    /**
     * The size is an int here and is cast to float for the indicator options.
     */
    public void setIndicatorSize(int size) {
        indicatorConfig.b((float) size);
    }

    public int getPageStyle() {
        return pageStyle;
    }

    public void setPageStyle(int pageStyle) {
        this.pageStyle = pageStyle;
    }

    public float getSideScale() {
        return sideScale;
    }

    /**
     * Null until setMargins is first called, so callers must check it before use.
     */
    public Margins getMargins() {
        return margins;
    }

    /**
     * The parameter order is left, right, top, bottom, which Margins' constructor also uses. Each
     * call replaces the previous Margins object rather than changing it.
     */
    public void setMargins(int leftPage, int rightPage, int topPage, int bottomPage) {
        this.margins = new Margins(leftPage, rightPage, topPage, bottomPage);
    }

    public int getRoundCorner() {
        return roundCorner;
    }

    public void setRoundCorner(int roundCorner) {
        this.roundCorner = roundCorner;
    }

    public int getScrollDuration() {
        return scrollDuration;
    }

    public void setScrollDuration(int scrollDuration) {
        this.scrollDuration = scrollDuration;
    }

    public int getIndicatorVisibility() {
        return indicatorVisibility;
    }

    public void setIndicatorVisibility(int indicatorVisibility) {
        this.indicatorVisibility = indicatorVisibility;
    }

    public int getPageScrollMode() {
        return pageScrollMode;
    }

    public void setPageScrollMode(int mode) {
        pageScrollMode = mode;
    }

    public boolean isLoopEnabled() {
        return loopEnabled;
    }

    /**
     * Passes zero values to two methods of the indicator options object. What those methods reset
     * is decided by that class.
     */
    public void resetIndicator() {
        indicatorConfig.d(0);
        indicatorConfig.c(0f);
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public static class Margins {

        /**
         * The constructor takes left, right, top, bottom, which is not the order the fields are
         * assigned in. Callers must follow the parameter order.
         */
        public Margins(int left, int right, int top, int bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }

        private int left;

        private int top;

        private int right;

        private int bottom;

        public int getLeft() {
            return left;
        }

        public int getTop() {
            return top;
        }

        public int getRight() {
            return right;
        }

        public int getBottom() {
            return bottom;
        }
    }
}

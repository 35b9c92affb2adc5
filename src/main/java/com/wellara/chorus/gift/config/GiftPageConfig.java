package com.wellara.chorus.gift.config;

import com.wellara.chorus.R;

/**
 * Look of the gift pages: the pager's height, the size of a page that gifts share by their width
 * and height rates, colours and the page indicator. Sizes are in pixels, colours and drawables
 * are resource ids (0 = the default).
 */
public class GiftPageConfig {
    public int itemWidth;
    public int itemHeight;
    public int pagerHeight;
    public int backgroundColor;
    public int dividerColor = R.color.business_giftwall_item_color;
    public int indicatorDrawableRes = R.drawable.indicator_giftwall_selector;
    public int spacing;
    public int sendType;
}

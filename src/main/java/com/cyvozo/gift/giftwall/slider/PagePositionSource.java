/*
 * The slider container implements this and returns the page index recorded by its last
 * page-selected event.
 */
package com.cyvozo.gift.giftwall.slider;

/**
 *
 * 礼物wall 当前操作页面
 */

public interface PagePositionSource {
     int getCurrentItemOnViewPager();
}

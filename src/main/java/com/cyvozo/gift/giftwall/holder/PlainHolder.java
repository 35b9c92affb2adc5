package com.cyvozo.gift.giftwall.holder;

/**
 * 壳，任何数据都不持有
 */
public class PlainHolder {
}

package com.cyvozo.gift.spine.model;

/**
 * MP4 Resource Extra Model
 */
public class MP4ExtraModel extends BaseGiftExtraModel {

}

package com.cyvozo.gift.spine.model;

/**
 * SVGA Resource Extra Model
 */
public class SVGAExtraModel extends BaseGiftExtraModel {

}

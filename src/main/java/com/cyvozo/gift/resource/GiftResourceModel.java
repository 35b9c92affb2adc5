/*
 * Base for the gift resource kinds that GiftResourceCache stores in one map by id; type() returns
 * one of the constants below, and getExtraModel gives each subclass a typed view of the raw extra
 * JSON.
 */
package com.cyvozo.gift.resource;

import com.google.gson.JsonObject;

import java.io.Serializable;

public abstract class GiftResourceModel<T> implements Serializable {

    public static final int NOM_GIFT_RESOURCE = 0;    //世界礼物
    public static final int SPINE_GIFT_RESOURCE = 1;  //创意礼物 --- Spine
    public static final int WEBP_GIFT_RESOURCE = 2;   //创意礼物 --- Webp
    public static final int SVGA_RESOURCE = 6;        //创意礼物 --- SVGA
    public static final int MP4_RESOURCE = 7;         //创意礼物 --- 3D

    public int id;
    public String pic;
    public String gif;
    public int necessary;
    public String link;

    public int aid;
    public int animation_id;

    public JsonObject extra;

    public abstract int type();

    public abstract T getExtraModel();
}

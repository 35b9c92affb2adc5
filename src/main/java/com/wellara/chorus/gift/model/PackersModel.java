/*
 * Describes one inventory item by id, source type, item type, names, pictures and display rates,
 * and can carry a linked GiftModel. Fields are private, with plain getters and setters. Identity
 * is the pair item_id and src_type, used by both equals and hashCode. Instances come from the full
 * constructor, which leaves giftModel null, or from the no-argument one, which leaves every field
 * at its default. clone gives a shallow copy whose own fields can be set independently, but whose
 * giftModel is shared.
 */
package com.wellara.chorus.gift.model;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.base.utils.ProguardKeep;

import java.io.Serializable;

public class PackersModel implements ProguardKeep, Serializable, Cloneable {
    private int item_id; //道具id
    private int src_type;
    private int item_type;
    private String item_type_name;
    private int buy_again;
    private String item_pic;
    private String item_small_pic;
    private int small_pic_res_id;
    private String item_name; // 特权 或道具 名称
    private int using;
    /**
     * Selection state; not part of equals or hashCode.
     */
    private boolean select;
    private double widthRate;
    private double heightRate;
    private GiftModel giftModel;


    /**
     * Equal only when the classes match and both item_id and src_type agree. Pictures, names,
     * select and giftModel are ignored, so the same item from two source types stays distinct.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PackersModel that = (PackersModel) o;

        return item_id == that.item_id && src_type == that.src_type;

    }

    @Override
    public int hashCode() {
        // Combines the two identity fields as 31 * item_id + src_type; item_id 10 and src_type 2
        // give 312. Different pairs can share a hash, such as (0, 31) and (1, 0), and equals still
        // tells them apart.
        return 31 * item_id + src_type;

    }


    /**
     * Object.clone copies fields shallowly, so the copy shares the same GiftModel instance; call
     * that model's clone too for an independent gift. The catch path returns null.
     */
    @Override
    public PackersModel clone() {
        PackersModel o = null;
        try {
            o = (PackersModel) super.clone();
        } catch (CloneNotSupportedException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return o;
    }


    /**
     * Sets every field except giftModel, which stays null until setGiftModel is called.
     */
    public PackersModel(int item_id, int src_type, int item_type, String item_type_name, int buy_again, String
            item_pic, String item_small_pic, int small_pic_res_id, String item_name, int using, boolean select, double
                                widthRate, double heightRate) {
        this.item_id = item_id;
        this.src_type = src_type;
        this.item_type = item_type;
        this.item_type_name = item_type_name;
        this.buy_again = buy_again;
        this.item_pic = item_pic;
        this.item_small_pic = item_small_pic;
        this.small_pic_res_id = small_pic_res_id;
        this.item_name = item_name;
        this.using = using;
        this.select = select;
        this.widthRate = widthRate;
        this.heightRate = heightRate;
    }

    /**
     * Leaves numbers at 0, strings and giftModel null, and select false.
     */
    public PackersModel() {
    }

    public int getSrc_type() {
        return src_type;
    }

    public void setSrc_type(int src_type) {
        this.src_type = src_type;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public double getWidthRate() {
        return widthRate;
    }

    public void setWidthRate(double widthRate) {
        this.widthRate = widthRate;
    }

    public double getHeightRate() {
        return heightRate;
    }

    public void setHeightRate(double heightRate) {
        this.heightRate = heightRate;
    }

    public int getItem_id() {
        return item_id;
    }

    public void setItem_id(int item_id) {
        this.item_id = item_id;
    }

    public int getItem_type() {
        return item_type;
    }

    public void setItem_type(int item_type) {
        this.item_type = item_type;
    }

    public String getItem_type_name() {
        return item_type_name;
    }

    public void setItem_type_name(String item_type_name) {
        this.item_type_name = item_type_name;
    }

    public int getBuy_again() {
        return buy_again;
    }

    public void setBuy_again(int buy_again) {
        this.buy_again = buy_again;
    }

    public String getItem_pic() {
        return item_pic;
    }

    public void setItem_pic(String item_pic) {
        this.item_pic = item_pic;
    }

    public String getItem_small_pic() {
        return item_small_pic;
    }

    public void setItem_small_pic(String item_small_pic) {
        this.item_small_pic = item_small_pic;
    }

    public int getSmall_pic_res_id() {
        return small_pic_res_id;
    }

    public void setSmall_pic_res_id(int small_pic_res_id) {
        this.small_pic_res_id = small_pic_res_id;
    }

    public String getItem_name() {
        return item_name;
    }

    public void setItem_name(String item_name) {
        this.item_name = item_name;
    }

    public int getUsing() {
        return using;
    }

    public void setUsing(int using) {
        this.using = using;
    }

    public GiftModel getGiftModel() {
        return giftModel;
    }

    public void setGiftModel(GiftModel giftModel) {
        this.giftModel = giftModel;
    }
}

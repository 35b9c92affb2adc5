/*
 * Describes one gift with public fields for price, images, type codes and bundle data, and defines
 * identity by id alone. equals, hashCode and clone work together, so a copy can be edited while
 * still matching the original in sets and lists.
 */
package com.wellara.chorus.gift.model;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.annotations.SerializedName;
import com.wellara.chorus.model.BaseModel;
import com.quavatro.cyvozo.base.utils.ProguardKeep;

import java.util.Arrays;

public class GiftModel extends BaseModel implements ProguardKeep, Cloneable {
    private static final long serialVersionUID = 1L;
    public int id; // 礼物id
    public String name; // 礼物名称


    public int gold_type;// 货币类型

    public String icon;// 礼物图片
    public String second_currency;
    public int gold;// 价格
    public int exp;// 经验
    public String tag;// 标签角标
    public String image;
    public int type;// 类型（0代表普通礼物,1代表连击礼物）
    /**
     * UI selection state only; it takes no part in equals or hashCode.
     */
    public boolean isSelected = false;
    public static final int TYPE_DIAMOND = 1;
    public static final int TYPE_STAR = 2;
    public static final int TYPE_BOTH = 3;


    @SerializedName("gift_icon_id")
    public int[] gift_icon_id;

    public double widthRate;
    public double heightRate;
    public GiftFreeModel preview;

    // 0:普通礼物,1:连续礼物,2代表大屏礼物,3代表免费礼物
    public static final int GIFT_TYPE_NORMAL = 0;
    public static final int GIFT_TYPE_CONTINUE = 1;
    public static final int GIFT_TYPE_SCREEN = 2;
    public static final int GIFT_TYPE_FREE = 3;


    public int bundle;
    public int channel;
    public int bundle_effect_id;
    public String ec;


    /**
     * Two gifts are equal when they are the same concrete class and have the same id, whatever
     * their price, name or selection. For example, a GiftModel with id 12 and gold 10 equals one
     * with id 12 and gold 20.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        GiftModel giftModel = (GiftModel) o;

        return id == giftModel.id;

    }

    /**
     * Object.clone makes a shallow copy, so the gift_icon_id array and the preview object are
     * shared with the original; the catch path returns null.
     */
    @Override
    public GiftModel clone() {
        GiftModel o = null;
        try {
            o = (GiftModel) super.clone();
        } catch (CloneNotSupportedException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return o;
    }

    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public String toString() {
        return "GiftModel{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", gold_type=" + gold_type +
                ", icon='" + icon + '\'' +
                ", second_currency='" + second_currency + '\'' +
                ", gold=" + gold +
                ", exp=" + exp +
                ", tag='" + tag + '\'' +
                ", image='" + image + '\'' +
                ", type=" + type +
                ", isSelected=" + isSelected +
                ", gift_icon_id=" + Arrays.toString(gift_icon_id) +
                ", bundle=" + bundle +
                ", channel=" + channel +
                ", bundle_effect_id=" + bundle_effect_id +
                ", ec='" + ec + '\'' +
                '}';
    }
}

/*
 * Serializable card that pairs a cover with its data payload, plus a group-wide position, a page
 * number starting at 1, an animation flag and a separate live record. Two cards are equal by live
 * info only when both have cover style 1 or 2 and live info; any other card is equal only to
 * itself.
 */
package com.quavatro.cyvozo.business.main.recommend.entity;

import com.quavatro.cyvozo.common.plugin.model.LiveModel;

import java.io.Serializable;

public class HomeRecCard implements Serializable {
    // 封面
    public CoverModel cover;
    // 数据
    public CardData data;
    // 分组全局位置
    public int position;

    // 第几屏
    public int page = 1;

    public boolean needAnim;
    public LiveModel recordLiveInfo = null;

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof HomeRecCard)) {
            return false;
        }
        // Falls back to identity when this card lacks a style 1 or 2 cover or lacks live info;
        // e.g. a style 3 card equals only itself, even if its live info matches another card's.
        if (this.cover == null || (this.cover.style != 1 && this.cover.style != 2)
                || this.data == null || this.data.live_info == null) {
            return super.equals(obj);
        }

        HomeRecCard rightObj = (HomeRecCard) obj;
        if (rightObj.cover == null || (rightObj.cover.style != 1 && rightObj.cover.style != 2)
                || rightObj.data == null || rightObj.data.live_info == null) {
            return false;
        }
        return this.data.live_info.equals(rightObj.data.live_info);
    }

    @Override
    public int hashCode() {
        // Hashes by live info for every style, so two equal style 1 or 2 cards always land on the
        // same hash.
        if (this.data == null || this.data.live_info == null) {
            return super.hashCode();
        }
        return this.data.live_info.hashCode();
    }
}

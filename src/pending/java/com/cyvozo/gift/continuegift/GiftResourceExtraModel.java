package com.cyvozo.gift.continuegift;

import com.google.gson.k;
import com.google.gson.m;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

public class GiftResourceExtraModel extends BaseModel {
    public String md5;
    public int type;
    public String webp_url;

    /**
     * Returns null for null input. Absent keys leave type 0 and webp_url and md5 null.
     */
    public static GiftResourceExtraModel parseEffectModel(m j) {
        if (j == null) {
            return null;
        }
        GiftResourceExtraModel res = new GiftResourceExtraModel();
        k ele;
        ele = j.b("type");
        if (ele != null) {
            res.type = ele.f();
        }
        ele = j.b("webp_url");
        if (ele != null) {
            res.webp_url = ele.c();
        }
        ele = j.b("md5");
        if (ele != null) {
            res.md5 = ele.c();
        }
        return res;
    }
}

/*
 * Holds the type, WebP URL and MD5 read from a gift resource's extra JSON.
 */
package com.cyvozo.gift.continuegift;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

public class GiftResourceExtraModel extends BaseModel {
    public String md5;
    public int type;
    public String webp_url;

    /**
     * Null input gives null; each field is copied only when its key is present and not JSON null,
     * otherwise it stays 0 or null. A non-numeric type makes getAsInt throw.
     */
    public static GiftResourceExtraModel parseEffectModel(JsonObject json) {
        if (json == null) {
            return null;
        }
        GiftResourceExtraModel res = new GiftResourceExtraModel();
        JsonElement ele;
        ele = json.get("type");
        if (ele != null && !ele.isJsonNull()) {
            res.type = ele.getAsInt();
        }
        ele = json.get("webp_url");
        if (ele != null && !ele.isJsonNull()) {
            res.webp_url = ele.getAsString();
        }
        ele = json.get("md5");
        if (ele != null && !ele.isJsonNull()) {
            res.md5 = ele.getAsString();
        }
        return res;
    }
}

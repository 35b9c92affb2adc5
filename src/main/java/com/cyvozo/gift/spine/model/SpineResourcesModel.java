/*
 * Resource model for spine gifts: it parses the inherited extra JSON into a BaseGiftExtraModel on
 * first use, caches it, and reports type 1. The cleaner reads the cached zipUrl of each model to
 * decide which unpacked folders to keep.
 */
package com.cyvozo.gift.spine.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.cyvozo.gift.resource.GiftResourceModel;

public class SpineResourcesModel extends GiftResourceModel<BaseGiftExtraModel> {


    /**
     * Volatile so the unlocked first check in getExtraModel never sees a partly built object.
     */
    private volatile BaseGiftExtraModel model = null;


    @Override
    public BaseGiftExtraModel getExtraModel() {
        if (model == null) {
            synchronized (this) {
                if (model == null) {
                    // Only a non-null result is kept; a null extra leaves the field null, and
                    // later calls enter the lock again.
                    model = parseEffectModel(extra);
                }
            }
        }
        return model;
    }

    private BaseGiftExtraModel parseEffectModel(JsonObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        BaseGiftExtraModel effectModel = new BaseGiftExtraModel();
        JsonElement typeElement = jsonObject.get("type");
        if (typeElement != null && !typeElement.isJsonNull()) {
            // Keys that are absent or JSON null keep the defaults, type 0 and null strings.
            effectModel.type = typeElement.getAsInt();
        }

        JsonElement zipUrlElement = jsonObject.get("zip_url");
        if (zipUrlElement != null && !zipUrlElement.isJsonNull()) {
            effectModel.zipUrl = zipUrlElement.getAsString();
        }

        JsonElement md5Element = jsonObject.get("md5");
        if (md5Element != null && !md5Element.isJsonNull()) {
            effectModel.md5 = md5Element.getAsString();
        }

        return effectModel;
    }

    @Override
    public String toString() {
        return "SpineResourcesModel{" +
                "animation_id=" + animation_id +
                ", extra=" + extra +
                ", pic='" + pic + '\'' +
                ", gif='" + gif + '\'' +
                ", link='" + link + '\'' +
                ", aid=" + aid +
                ", id=" + id +
                '}';
    }

    @Override
    public int type() {
        return 1;
    }
}

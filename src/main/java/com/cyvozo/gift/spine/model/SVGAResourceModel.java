/*
 * Resource model for SVGA gifts: it turns the inherited extra JSON into an SVGAExtraModel on first
 * use, caches it, and reports type 6, the value the downloader checks before casting the extra
 * model.
 */
package com.cyvozo.gift.spine.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.cyvozo.gift.resource.GiftResourceModel;

public class SVGAResourceModel extends GiftResourceModel<SVGAExtraModel> {


    /**
     * Volatile so the double-checked read in getExtraModel sees a fully built model without taking
     * the lock.
     */
    private volatile SVGAExtraModel model = null;


    @Override
    public SVGAExtraModel getExtraModel() {
        if (model == null) {
            synchronized (this) {
                if (model == null) {
                    // The parse result is cached only when it is non-null; with a null extra the
                    // field stays null, so each later call takes the lock and checks again.
                    model = parseEffectModel(extra);
                }
            }
        }
        return model;
    }

    private SVGAExtraModel parseEffectModel(JsonObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        SVGAExtraModel effectModel = new SVGAExtraModel();
        JsonElement typeElement = jsonObject.get("type");
        if (typeElement != null && !typeElement.isJsonNull()) {
            // Keys that are absent or JSON null leave the defaults: type 0, and zipUrl and md5
            // null.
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
        return "SVGAResourceModel{" +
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
        return 6;
    }
}

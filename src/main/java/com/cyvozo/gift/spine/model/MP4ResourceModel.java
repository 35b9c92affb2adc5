package com.cyvozo.gift.spine.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.cyvozo.gift.resource.GiftResourceModel;

public class MP4ResourceModel extends GiftResourceModel<MP4ExtraModel> {


    /**
     * Parsed once and cached. It is volatile so the double-checked lazy init below hands other
     * threads a fully built model.
     */
    private volatile MP4ExtraModel model = null;


    @Override
    public MP4ExtraModel getExtraModel() {
        if (model == null) {
            synchronized (this) {
                if (model == null) {
                    // Parsed only on the first call. Later changes to extra are not reflected in
                    // the cached model.
                    model = parseModel(extra);
                }
            }
        }
        return model;
    }

    /**
     * Returns null when extra is null, as the SVGA model does. A key that is absent leaves its
     * field at the default value: 0 for type, null for the strings.
     */
    private MP4ExtraModel parseModel(JsonObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        MP4ExtraModel effectModel = new MP4ExtraModel();
        JsonElement typeElement = jsonObject.get("type");
        if (typeElement != null && !typeElement.isJsonNull()) {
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
    public int type() {
        // Type code 7 marks MP4 resources.
        return 7;
    }
}

/*
 * Resource kind with type NOM_GIFT_RESOURCE and no extra model; getExtraModel returns null.
 */
package com.cyvozo.gift.resource;

public class NomGiftResourceModel extends GiftResourceModel<Object> {

    @Override
    public int type() {
        return GiftResourceModel.NOM_GIFT_RESOURCE;
    }

    @Override
    public Object getExtraModel() {
        return null;
    }
}

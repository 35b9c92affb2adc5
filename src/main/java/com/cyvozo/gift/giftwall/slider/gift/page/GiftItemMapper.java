/*
 * Wraps gift models in ListItem entries of view type 1 for the page's recycler adapter, and gives
 * each item data.clone() rather than the model.
 */
package com.cyvozo.gift.giftwall.slider.gift.page;

import com.cyvozo.gift.giftwall.delegate.model.GiftModel;
import com.quavatro.cyvozo.base.ui.recycleview.helper.ListItem;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * model to holder item
 */

public class GiftItemMapper {
    public static ListItem toItem(GiftModel data) {
        if (null == data) {
            return null;
        }
        return new ListItem(1, data.clone());
    }

    public static ArrayList<ListItem> toItems(List<GiftModel> data) {
        ArrayList<ListItem> result = new ArrayList<>();
        // data must not be null, and null entries become null items.
        for (GiftModel item : data) {
            result.add(toItem(item));
        }
        return result;
    }
}

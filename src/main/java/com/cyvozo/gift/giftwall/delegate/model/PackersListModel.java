/*
 * Gson-mapped backpack list in which each entry pairs a GiftModel with its count.
 */
package com.cyvozo.gift.giftwall.delegate.model;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.io.Serializable;
import java.util.List;

public class PackersListModel extends BaseModel {
    public List<ItemListBean> item_list;

    public static class ItemListBean implements Serializable {
        public GiftModel gift;
        public int count;
    }
}

/*
 * Tells DiffUtil how two snapshots of a gift page differ. Rows are matched by the gift model's id.
 * A matched row counts as changed only when its id, name or selected flag differs, so a change to
 * any other model field never triggers a rebind on its own. A null list reads as empty.
 */
package com.wellara.chorus.gift.view.slider.gift.page;

import androidx.recyclerview.widget.DiffUtil;

import com.wellara.chorus.gift.model.GiftModel;
import com.quavatro.cyvozo.base.ui.recycleview.helper.ListItem;
import com.quavatro.cyvozo.logger.Logger;

import java.util.List;

public class GiftWallPageDiffCallBack extends DiffUtil.Callback {
    private List<ListItem> oldList;
    private List<ListItem> newList;
    private final String tag = getClass().getSimpleName();

    public GiftWallPageDiffCallBack(List<ListItem> oldList, List<ListItem> newList) {
        this.oldList = oldList;
        this.newList = newList;
    }

    @Override
    public int getOldListSize() {
        // A null list reports size 0, so diffing against a null old list treats every new row as
        // inserted.
        if (oldList != null) {
            return oldList.size();
        }
        return 0;
    }

    @Override
    public int getNewListSize() {
        if (newList != null) {
            return newList.size();
        }
        return 0;
    }

    // 返回 true 两个ID一样就好
    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        // Positions outside either list answer false instead of throwing.
        if(oldItemPosition<oldList.size() && newItemPosition<newList.size()) {
            ListItem oldItem = oldList.get(oldItemPosition);
            ListItem newItem = newList.get(newItemPosition);
            // Null rows, or rows without a model, never match anything, so DiffUtil treats them as
            // a removal plus an insertion.
            if (oldItem == null || newItem == null
                    || oldItem.getData() == null || newItem.getData() == null) {
                return false;
            }
            GiftModel oldModel = (GiftModel) oldItem.getData();
            GiftModel newModel = (GiftModel) newItem.getData();
            Logger.log("-->1:" + Boolean.toString(oldModel.id == newModel.id));
            return oldModel.id == newModel.id;
        }
        return false;
    }

    // 如果 areItemsTheSame() 返回 true 此函数被调用
    // 比较 id、名称和选中状态
    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        if(oldItemPosition<oldList.size() && newItemPosition<newList.size()) {
            GiftModel oldModel = (GiftModel) oldList.get(oldItemPosition).getData();
            GiftModel newModel = (GiftModel) newList.get(newItemPosition).getData();

            if (oldModel == null || newModel == null) {
                Logger.log("-->2:");
                return false;
            }

            Logger.log("oldItemPosition:" + oldItemPosition + "--newItemPosition:" + newItemPosition);
            Logger.log("oldModel:" + oldModel.name + "--newModel:" + newModel.name);

            if (oldModel.id != newModel.id) {
                Logger.log("-->3:");
                return false;
            }

            // The name only counts when both sides have one: "Rose" to "Lily" is a change, but
            // "Rose" to null is not.
            if (oldModel.name != null && newModel.name != null && !oldModel.name.equals(newModel.name)) {
                Logger.log("-->4:");
                return false;
            }


            // Selection is compared so that toggling a gift marks its cell changed and the holder
            // can update its shade.
            if (oldModel.isSelected != newModel.isSelected) {
                Logger.log("-->9:");
                return false;
            }
            Logger.log("-->10:");
            return true;
        }
        return false;
    }
}

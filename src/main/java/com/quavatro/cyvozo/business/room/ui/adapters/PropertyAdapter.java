/*
 * Backs a RecyclerView of room game properties and hands each row the shared selection and title
 * listeners plus an enabled flag. updateItems swaps in a new list only when its entries differ by
 * equals, so a repeated identical update triggers no redraw. copyItems builds a new list of
 * property objects that each hold only the currently selected entries.
 */
package com.quavatro.cyvozo.business.room.ui.adapters;

import android.util.Log;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.quavatro.cyvozo.business.room.ui.OnItemSelectedListener;
import com.quavatro.cyvozo.business.room.ui.TitleChangeListener;
import com.quavatro.cyvozo.common.plugin.model.RoomGameProperty;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PropertyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<RoomGameProperty> items = null;
    private OnItemSelectedListener itemListener;
    private TitleChangeListener gameListener;
    private boolean enabled;

    public PropertyAdapter(List<RoomGameProperty> items,
                           OnItemSelectedListener itemListener,
                           TitleChangeListener gameListener,
                           boolean enabled) {
        // The constructor copies the list, so later changes to the caller's list do not reach the
        // adapter. A null list keeps items null, and getItemCount then reports 0.
        if (items != null) {
            this.items = new ArrayList<>(items);
        }
        this.enabled = enabled;
        this.itemListener = itemListener;
        this.gameListener = gameListener;
    }

    /**
     * Returns the internal list itself, not a copy.
     */
    public List<RoomGameProperty> getItems() {
        return items;
    }

    /**
     * For example, old [a, b] and new [a, c] differ at index 1, so the contents are replaced, the
     * view is refreshed and the method returns true. Passing null over a non-null list clears it
     * to empty.
     */
    public boolean updateItems(List<RoomGameProperty> items) {
        if (!isDifferent(items)) {
            return false;
        }
        if (this.items == null) {
            this.items = new ArrayList<>();
        }
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
        return true;
    }

    /**
     * Two null lists count as equal. One null list counts as different. Otherwise the lists must
     * match in size and in equals at each index.
     */
    private boolean isDifferent(List<RoomGameProperty> items) {
        if (this.items == null && items == null) {
            return false;
        }
        if (this.items != null && items == null) {
            return true;
        }
        if (this.items == null && items != null) {
            return true;
        }
        if (this.items.size() != items.size()) {
            return true;
        }
        for (int i = 0; i < this.items.size(); i++) {
            if (!this.items.get(i).equals(items.get(i))) {
                return true;
            }
        }
        return false;
    }

    public List<RoomGameProperty> copyItems() {
        List<RoomGameProperty> list = new ArrayList<>();
        if (this.items != null) {
            Iterator<RoomGameProperty> iterator = this.items.iterator();

            while(iterator.hasNext()) {
                RoomGameProperty pro = iterator.next();
                RoomGameProperty roomGamePro = new RoomGameProperty();
                roomGamePro.title = pro.title;
                roomGamePro.parentId = pro.parentId;
                roomGamePro.maxSelectNum = pro.maxSelectNum;
                roomGamePro.selectMode = pro.selectMode;
                // items is replaced by the selected entries, so each copy reflects the current
                // choices and not every option.
                roomGamePro.items = pro.getSelectedItems();
                list.add(roomGamePro);
            }
        }

        return list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == 1 ? PropertyGameViewHolder.create(parent) : PropertyViewHolder.create(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Log.e("PropertyAdapter", "position = " + position + ", holder = " + holder);
        // items is non-null here, because a null list gives a count of 0 and no row is bound.
        RoomGameProperty property = items.get(position);
        if (holder instanceof PropertyGameViewHolder) {
            ((PropertyGameViewHolder) holder).bind(property, itemListener, gameListener, enabled);
        } else {
            ((PropertyViewHolder) holder).bind(property, itemListener, enabled);
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Every position reports type 2, so onCreateViewHolder builds a PropertyViewHolder for every
     * row.
     */
    @Override
    public int getItemViewType(int position) {
        return 2;
    }
}

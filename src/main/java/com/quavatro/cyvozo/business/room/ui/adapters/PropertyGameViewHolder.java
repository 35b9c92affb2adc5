/*
 * Holds one row that is a PropertyGameSelectView built in code rather than inflated from a layout.
 * create sizes the row to full width and a fixed 85dp height. bind forwards the property, the item
 * and title listeners, and the enabled flag to that view.
 */
package com.quavatro.cyvozo.business.room.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.galleza.common.ui.util.ThemeUtils;
import com.quavatro.cyvozo.business.room.ui.PropertyGameSelectView;
import com.quavatro.cyvozo.business.room.ui.OnItemSelectedListener;
import com.quavatro.cyvozo.business.room.ui.TitleChangeListener;
import com.quavatro.cyvozo.common.plugin.model.RoomGameProperty;

public class PropertyGameViewHolder extends RecyclerView.ViewHolder {
    private PropertyGameSelectView selectView;

    public static PropertyGameViewHolder create(ViewGroup parent) {
        Context context = parent.getContext();
        PropertyGameSelectView itemView = new PropertyGameSelectView(context);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, ThemeUtils.dp2px(context, 85.0F));
        itemView.setLayoutParams(params);
        return new PropertyGameViewHolder(itemView);
    }

    public PropertyGameViewHolder(View itemView) {
        super(itemView);
        // The cast requires itemView to be a PropertyGameSelectView; create always supplies one.
        this.selectView = (PropertyGameSelectView)itemView;
    }

    public void bind(RoomGameProperty property, OnItemSelectedListener listener, TitleChangeListener gameListener, boolean enabled) {
        this.selectView.bindProperty(property, listener, gameListener, enabled);
    }
}

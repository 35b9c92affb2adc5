/*
 * Holds one row inflated from view_property_item and keeps its PropertySelectView, found by
 * select_view. bind passes the property, the selection listener and the enabled flag to that view,
 * without the title listener that the game variant also takes.
 */
package com.quavatro.cyvozo.business.room.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.room.ui.PropertySelectView;
import com.quavatro.cyvozo.business.room.ui.OnItemSelectedListener;
import com.quavatro.cyvozo.common.plugin.model.RoomGameProperty;

public class PropertyViewHolder extends RecyclerView.ViewHolder {
    private PropertySelectView selectView;

    public static PropertyViewHolder create(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Inflating against the parent with attachToRoot false keeps the layout's RecyclerView
        // layout params, and lets RecyclerView attach the view itself.
        View itemView = inflater.inflate(R.layout.view_property_item, parent, false);
        return new PropertyViewHolder(itemView);
    }

    public PropertyViewHolder(View itemView) {
        super(itemView);
        selectView = itemView.findViewById(R.id.select_view);
    }

    public void bind(RoomGameProperty property, OnItemSelectedListener listener,boolean enabled) {
        selectView.bind(property, listener,enabled);
    }
}

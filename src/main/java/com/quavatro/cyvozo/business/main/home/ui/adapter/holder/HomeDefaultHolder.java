/*
 * Shows a fixed layout that carries no item data, for rows the list has no specific binder for.
 */
package com.quavatro.cyvozo.business.main.home.ui.adapter.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;

public class HomeDefaultHolder extends BaseRecycleViewHolder {


    /**
     * Inflated with attachToRoot false; the content comes entirely from layout_home_default_item.
     */
    public static HomeDefaultHolder create(LayoutInflater inflater, ViewGroup parent) {
        return new HomeDefaultHolder(inflater.inflate(R.layout.layout_home_default_item, parent, false));
    }


    public HomeDefaultHolder(View view) {
        super(view);

    }

    /**
     * There is nothing to bind, so the row looks the same whatever the item is.
     */
    @Override
    public void bindData(Object item, int position) {


    }
}

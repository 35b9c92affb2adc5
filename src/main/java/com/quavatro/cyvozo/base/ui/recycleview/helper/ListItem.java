package com.quavatro.cyvozo.base.ui.recycleview.helper;

/**
 * One row of an InkeBaseRecyclerAdapter: the view type that picks the holder and the data it binds.
 */
public class ListItem {
    private final int viewType;
    private final Object data;

    public ListItem(int viewType, Object data) {
        this.viewType = viewType;
        this.data = data;
    }

    public int getViewType() {
        return viewType;
    }

    public int getType() {
        return viewType;
    }

    public int getItemType() {
        return viewType;
    }

    public Object getData() {
        return data;
    }
}

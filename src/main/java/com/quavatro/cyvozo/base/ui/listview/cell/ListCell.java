package com.quavatro.cyvozo.base.ui.listview.cell;

/**
 * A row view of a CellListAdapter: the adapter makes it through its (Context) constructor and
 * binds each item to it.
 */
public interface ListCell<T> {
    void bind(T item, int position);
}

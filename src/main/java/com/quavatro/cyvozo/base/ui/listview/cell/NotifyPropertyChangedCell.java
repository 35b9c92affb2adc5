package com.quavatro.cyvozo.base.ui.listview.cell;

import com.quavatro.cyvozo.base.ui.listview.adapter.CellListAdapter;

/**
 * A cell that changes its item itself and tells its adapter, which it is handed before each bind.
 */
public interface NotifyPropertyChangedCell<T> extends ListCell<T> {
    void setAdapter(CellListAdapter<?> cellListAdapter);
}

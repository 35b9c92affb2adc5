package com.quavatro.cyvozo.base.ui.listview.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.quavatro.cyvozo.base.ui.listview.cell.ListCell;
import com.quavatro.cyvozo.base.ui.listview.cell.NotifyPropertyChangedCell;

import java.util.List;

/**
 * A list adapter whose rows are cells of one class: a View that implements ListCell and has a
 * (Context) constructor. Rows are reused; each one is bound to its item on every getView.
 */
public class CellListAdapter<T> extends ArrayListAdapter<T> {
    private final Class<?> cellClass;

    public CellListAdapter(Class<?> cellClass) {
        super(cellClass);
        this.cellClass = cellClass;
    }

    /**
     * Shows the list given (kept by reference); null empties the adapter.
     */
    public void setData(List<T> data) {
        setItems(data);
    }

    public void addData(List<T> data) {
        addItems(data);
    }

    public List<T> getData() {
        return items;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        View cell = convertView;
        if (cell == null || !cellClass.isInstance(cell)) {
            cell = newCell(parent.getContext());
        }
        if (cell instanceof NotifyPropertyChangedCell) {
            ((NotifyPropertyChangedCell<T>) cell).setAdapter(this);
        }
        ((ListCell<T>) cell).bind(getItem(position), position);
        return cell;
    }

    private View newCell(Context context) {
        try {
            return (View) cellClass.getConstructor(Context.class).newInstance(context);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cell class needs a public (Context) constructor: " + cellClass, e);
        }
    }
}

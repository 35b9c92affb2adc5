package com.galleza.common.widget.wheelpicker.adapter;

/**
 * Items of a PickerView. The count may be given as getCount or getItemsCount (either one).
 */
public interface WheelAdapter {
    /**
     * What the row shows (its toString()).
     */
    Object getItem(int index);

    default int getCount() {
        return getItemsCount();
    }

    default int getItemsCount() {
        return getCount();
    }
}

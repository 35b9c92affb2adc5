package com.galleza.common.widget.wheelpicker.adapter;

/**
 * A WheelAdapter that gives its count as getItemCount.
 */
public interface PickerAdapter extends WheelAdapter {
    int getItemCount();

    @Override
    default int getItemsCount() {
        return getItemCount();
    }

    @Override
    default int getCount() {
        return getItemCount();
    }
}

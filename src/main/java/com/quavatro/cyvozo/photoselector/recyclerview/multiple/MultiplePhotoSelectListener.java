/*
 * Callbacks a multiple-photo cell sends to its adapter, which the adapter then passes on to its
 * own owner.
 */
package com.quavatro.cyvozo.photoselector.recyclerview.multiple;

import com.quavatro.cyvozo.photoselector.album.PhotoInfo;

public interface MultiplePhotoSelectListener {

    void onSelectionChanged(int position, int selectedCount, int selectedLimit);

    void onSelectionLimitReached(int position, int selectedCount, int selectedLimit);

    void onPhotoClick(int position, PhotoInfo photo);
}

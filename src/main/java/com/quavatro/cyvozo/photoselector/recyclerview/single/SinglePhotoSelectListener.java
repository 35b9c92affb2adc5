/*
 * Receives a tapped photo and its adapter position from a cell.
 */
package com.quavatro.cyvozo.photoselector.recyclerview.single;

import com.quavatro.cyvozo.photoselector.album.PhotoInfo;

public interface SinglePhotoSelectListener {

    void onPhotoClick(int position, PhotoInfo photo);
}

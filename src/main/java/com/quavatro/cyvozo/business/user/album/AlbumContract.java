/*
 * Defines the view callbacks the album presenter invokes after loading the album, deleting a
 * photo, or adding or replacing one.
 */
package com.quavatro.cyvozo.business.user.album;

import com.quavatro.cyvozo.business.user.album.model.AlbumItem;

import java.util.ArrayList;

public interface AlbumContract {

    interface AlbumView {

        void onAlbumLoaded(ArrayList<AlbumItem> data);

        void onPhotoDeleted();

        void onPhotoAdded(String name, int handleState);

        void onPhotoReplaced(String name, int handleState);
    }
}

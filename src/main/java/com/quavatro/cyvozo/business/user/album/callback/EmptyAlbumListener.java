/*
 * Gives the four album view callbacks empty bodies, so it can be passed wherever an
 * AlbumContract.AlbumView is required and each event is simply ignored.
 */
package com.quavatro.cyvozo.business.user.album.callback;

import com.quavatro.cyvozo.business.user.album.AlbumContract;
import com.quavatro.cyvozo.business.user.album.model.AlbumItem;

import java.util.ArrayList;

public class EmptyAlbumListener implements AlbumContract.AlbumView {

    @Override
    public void onPhotoDeleted() {

    }

    @Override
    public void onPhotoAdded(String picUrl, int state) {

    }

    @Override
    public void onAlbumLoaded(ArrayList<AlbumItem> items) {

    }

    @Override
    public void onPhotoReplaced(String picUrl, int state) {

    }
}

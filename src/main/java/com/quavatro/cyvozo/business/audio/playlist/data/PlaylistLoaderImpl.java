/*
 * Emits the merged media-store and collected-track list via PlaylistManager on the io scheduler.
 */
package com.quavatro.cyvozo.business.audio.playlist.data;

import java.util.ArrayList;

import rx.Observable;

public class PlaylistLoaderImpl implements PlaylistLoader {

    @Override
    public Observable<ArrayList<PlaylistItem>> load() {
        return PlaylistManager.getInstance().loadLocalItems();
    }
}

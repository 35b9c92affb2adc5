/*
 * Emits the saved playlist rows, newest add_time first, via PlaylistManager on the io scheduler.
 */
package com.quavatro.cyvozo.business.audio.playlist.data;

import java.util.ArrayList;

import rx.Observable;

public class PlaylistProviderImpl implements PlaylistProvider {
    @Override
    public Observable<ArrayList<PlaylistItem>> load() {
        return PlaylistManager.getInstance().loadDbItems();
    }
}

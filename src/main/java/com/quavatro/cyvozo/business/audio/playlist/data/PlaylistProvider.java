/*
 * Contract for an asynchronous source of playlist items, emitted as a single list.
 */
package com.quavatro.cyvozo.business.audio.playlist.data;

import java.util.ArrayList;

import rx.Observable;

public interface PlaylistProvider {

    public Observable<ArrayList<PlaylistItem>> load();
}

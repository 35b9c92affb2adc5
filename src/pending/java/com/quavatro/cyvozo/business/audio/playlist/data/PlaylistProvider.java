package com.quavatro.cyvozo.business.audio.playlist.data;

import java.util.ArrayList;

import rx.d_2;

/**
 * Same shape as PlaylistLoader; PlaylistProviderImpl backs it with the playlist table.
 */
public interface PlaylistProvider {

    public d_2<ArrayList<PlaylistItem>> load();
}

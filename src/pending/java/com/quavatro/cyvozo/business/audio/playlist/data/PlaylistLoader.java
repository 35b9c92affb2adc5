package com.quavatro.cyvozo.business.audio.playlist.data;

import java.util.ArrayList;

import rx.d_2;

/**
 * Implemented by PlaylistLoaderImpl, which scans device media and collected accompaniments.
 */
public interface PlaylistLoader {

    public d_2<ArrayList<PlaylistItem>> load();
}

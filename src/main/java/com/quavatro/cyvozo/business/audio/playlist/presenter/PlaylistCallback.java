/*
 * Receives the result of AudioPlaylistLoader: either a non-empty item list or a signal that
 * nothing loaded.
 */
package com.quavatro.cyvozo.business.audio.playlist.presenter;

import com.quavatro.cyvozo.business.audio.playlist.data.PlaylistItem;

import java.util.ArrayList;

public interface PlaylistCallback {
    void onPlaylistLoaded(ArrayList<PlaylistItem> items);
    void onPlaylistEmpty();
}

/*
 * Receives AudioPlaylistPresenter results on the main thread: a non-empty item list, or the empty
 * signal.
 */
package com.quavatro.cyvozo.business.audio.playlist.presenter;

import com.quavatro.cyvozo.business.audio.playlist.data.PlaylistItem;

import java.util.ArrayList;

public interface PlaylistView {
    void onPlaylistLoaded(ArrayList<PlaylistItem> items);
    void onPlaylistEmpty();
}

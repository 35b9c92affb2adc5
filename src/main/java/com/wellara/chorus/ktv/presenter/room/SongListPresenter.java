/*
 * Holds the song list view so that the song tab subscriber can put the loaded tabs into it.
 */
package com.wellara.chorus.ktv.presenter.room;

import com.wellara.chorus.ktv.view.room.song.SongListView;

/**
 * Fills the song selection's tabs.
 */
public class SongListPresenter {
    public final SongListView view;

    public SongListPresenter(SongListView view) {
        this.view = view;
    }
}

/*
 * Handles the search view's reset callback on the given select-song panel: its search view is
 * cleared and hidden, and the song choice layout is shown again.
 */
package com.wellara.chorus.ktv.ui.room;

import android.view.View;

/**
 * Leaving the song search brings the song tabs back.
 */
final class KtvSearchListener implements KtvSearchSongView.SearchListener {
    private final KtvSelectSongView selectSongView;

    KtvSearchListener(KtvSelectSongView selectSongView) {
        this.selectSongView = selectSongView;
    }

    @Override
    public void onSearchReset() {
        selectSongView.searchView.clearSearch();
        selectSongView.searchView.setVisibility(View.GONE);
        selectSongView.songChooseLayout.setVisibility(View.VISIBLE);
    }
}

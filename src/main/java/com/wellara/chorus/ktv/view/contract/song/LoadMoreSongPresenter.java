package com.wellara.chorus.ktv.view.contract.song;

/**
 * Loads the next page of a song tab.
 */
public interface LoadMoreSongPresenter {
    void loadMore(int offset, String tabId);
}

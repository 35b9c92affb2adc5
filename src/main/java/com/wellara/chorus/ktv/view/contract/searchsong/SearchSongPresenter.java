package com.wellara.chorus.ktv.view.contract.searchsong;

/**
 * Searches songs for a room.
 */
public interface SearchSongPresenter {
    void requestKtvSearch(String roomId, String keyword);
}

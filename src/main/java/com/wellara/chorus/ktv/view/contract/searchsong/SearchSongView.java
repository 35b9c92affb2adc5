/*
 * Callback through which search results reach the screen, together with the keyword that produced
 * them.
 */
package com.wellara.chorus.ktv.view.contract.searchsong;

import com.wellara.chorus.ktv.entity.room.KtvSongInfoEntity;

import java.util.List;

/**
 * Song search results on screen.
 */
public interface SearchSongView {
    void showSearchResult(List<KtvSongInfoEntity> result, String keyword);
}

package com.wellara.chorus.ktv.view.contract.song;

import com.wellara.chorus.ktv.entity.RspKtvLoadMoreSongEntity;

/**
 * A song tab that takes further pages of songs.
 */
public interface LoadMoreSongView {
    void setLoadMoreResult(RspKtvLoadMoreSongEntity result);
}

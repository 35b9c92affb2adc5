package com.wellara.chorus.ktv.view.room.song;

import com.wellara.chorus.ktv.entity.room.KtvSongTabEntity;

import java.util.List;

/**
 * The song selection with one tab per song list.
 */
public interface SongListView {
    void setAllData(List<KtvSongTabEntity> tabs);
}

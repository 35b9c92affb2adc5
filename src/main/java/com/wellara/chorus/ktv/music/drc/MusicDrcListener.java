package com.wellara.chorus.ktv.music.drc;

/**
 * Told the lyric lines (DRC) around the playing position whenever they change: up to four lines,
 * null where there is none.
 */
public interface MusicDrcListener {
    void onMusicDrcChange(String[] lines);
}

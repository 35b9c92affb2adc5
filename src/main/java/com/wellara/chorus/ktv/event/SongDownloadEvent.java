package com.wellara.chorus.ktv.event;

/**
 * The song at position of a song list started or finished downloading.
 */
public class SongDownloadEvent {
    public final int position;

    public SongDownloadEvent(int position) {
        this.position = position;
    }
}

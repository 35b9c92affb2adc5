package com.quavatro.cyvozo.business.audio.playlist.data;

import android.text.TextUtils;

/**
 * One song of the room playlist: a device track (source 0) or a collected accompaniment (source 1).
 * Rows of the playlist table; two items are the same song when their ids are equal.
 */
public class PlaylistItem {

    public String id;
    public long createTime;
    public long addTime;
    public String name;
    public String author;
    public int source;
    /**
     * Seconds.
     */
    public long duration;
    public String filePath;
    /**
     * Not stored: marks the song the room is playing now (the playlist highlights it).
     */
    public boolean selected;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PlaylistItem)) {
            return false;
        }
        return TextUtils.equals(id, ((PlaylistItem) o).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}

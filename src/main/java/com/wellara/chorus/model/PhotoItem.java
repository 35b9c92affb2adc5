package com.wellara.chorus.model;

/**
 * A local photo (media-store id and file path); camera marks the "take a photo" tile.
 */
public class PhotoItem {
    public int id;
    public String path;
    public boolean camera;

    public PhotoItem(int id, String path) {
        this.id = id;
        this.path = path;
    }
}

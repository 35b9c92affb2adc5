package com.wellara.chorus.model;

import java.util.ArrayList;

/**
 * A local photo album (a media-store bucket, or all photos): its cover, photos and whether it is
 * the one shown.
 */
public class AlbumItem {
    public String name;
    public int count;
    public int coverId;
    public String coverPath;
    public ArrayList<PhotoItem> photos = new ArrayList<>();
    public boolean selected;

    public AlbumItem() {
    }

    public AlbumItem(String name) {
        this.name = name;
    }
}

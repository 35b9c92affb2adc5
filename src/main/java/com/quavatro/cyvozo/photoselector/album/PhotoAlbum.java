package com.quavatro.cyvozo.photoselector.album;

import java.util.ArrayList;
import java.util.List;

/**
 * A photo folder (media bucket): its name, photo count, cover path and photos, the photos picked in it,
 * and whether it is the album chosen in the album list.
 */
public class PhotoAlbum {

    public String name;

    public int count;

    /**
     * Path of the cover photo.
     */
    public String path;

    public List<PhotoInfo> photoList = new ArrayList<>();

    public ArrayList<PhotoInfo> selectedList = new ArrayList<>();

    public boolean isChosen;

    public PhotoAlbum() {
    }

    public PhotoAlbum(String name) {
        this.name = name;
    }
}

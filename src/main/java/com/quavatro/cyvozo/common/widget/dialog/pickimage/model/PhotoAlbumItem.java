package com.quavatro.cyvozo.common.widget.dialog.pickimage.model;

/**
 * An album of device pictures: its name, how many pictures, the cover file path and whether it is
 * the one chosen.
 */
public class PhotoAlbumItem {
    public String name;
    public int count;
    public String coverPath;
    public boolean chosen;
}

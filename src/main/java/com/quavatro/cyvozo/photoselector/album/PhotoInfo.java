package com.quavatro.cyvozo.photoselector.album;

import java.io.Serializable;

/**
 * One photo found on the device: its file path and the date it was added. Serializable, as the picked
 * photos travel in an Intent extra ("result").
 */
public class PhotoInfo implements Serializable {

    public String path;

    public String date;

    /**
     * Whether the photo is picked in the multiple-choice grid.
     */
    public boolean isSelected;

    public PhotoInfo(String path, String date) {
        this.path = path;
        this.date = date;
    }
}

package com.quavatro.cyvozo.common.widget.dialog.pickimage.model;

/**
 * A picture on the device that can be picked; path is the file path.
 */
public class PickedImage {
    public String path;

    public PickedImage() {
    }

    public PickedImage(String path) {
        this.path = path;
    }
}

package com.quavatro.cyvozo.common.widget.gallery;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the gallery grid's items while the preview screen shows them.
 */
public class GalleryManager {
    private static final GalleryManager INSTANCE = new GalleryManager();

    private List<GalleryMediaItem> items = new ArrayList<>();

    private GalleryManager() {
    }

    public static GalleryManager getInstance() {
        return INSTANCE;
    }

    /**
     * The shared list itself, or a copy of it when copy is true.
     */
    public synchronized List<GalleryMediaItem> getItems(boolean copy) {
        return copy ? new ArrayList<>(items) : items;
    }

    public List<GalleryMediaItem> getMediaItems(boolean copy) {
        return getItems(copy);
    }

    public synchronized void setItems(List<GalleryMediaItem> items) {
        this.items = items != null ? items : new ArrayList<GalleryMediaItem>();
    }

    public synchronized void clear() {
        items = new ArrayList<>();
    }
}

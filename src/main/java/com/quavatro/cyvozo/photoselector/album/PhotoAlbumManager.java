/*
 * Process-wide holder, through a lazily created singleton, of the scanned albums and the album
 * currently shown.
 */
package com.quavatro.cyvozo.photoselector.album;

import java.util.ArrayList;
import java.util.List;

public class PhotoAlbumManager {

  private List<PhotoAlbum> albums;

  private PhotoAlbum currentAlbum;

  private PhotoAlbumManager() {
  }

  private static class SingletonHolder {

    /**
     * Built once, when getInstance first loads this holder class.
     */
    private static final PhotoAlbumManager INSTANCE = new PhotoAlbumManager();
  }

  public static final PhotoAlbumManager getInstance() {
    return SingletonHolder.INSTANCE;
  }

  public List<PhotoAlbum> getAlbums() {
    if (albums == null) {
      albums = new ArrayList<>();
    }
    return albums;
  }

  public void setAlbums(List<PhotoAlbum> newAlbums) {
    // Null or empty input keeps the previous albums.
    if (newAlbums == null || newAlbums.isEmpty()) {
      return;
    }
    if (albums == null) {
      albums = new ArrayList<>();
    }
    // Refilled in place so lists already returned by getAlbums see the new albums.
    albums.clear();
    albums.addAll(newAlbums);
  }

  public PhotoAlbum getCurrentAlbum() {
    return currentAlbum;
  }

  public void setCurrentAlbum(PhotoAlbum album) {
    currentAlbum = album;
  }

  public void clear() {
    if (albums != null) {
      albums.clear();
      albums = null;
    }
    currentAlbum = null;
  }
}

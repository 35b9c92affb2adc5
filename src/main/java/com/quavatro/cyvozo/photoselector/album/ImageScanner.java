/*
 * Scans the device's shared image store for JPEG and PNG images on an AsyncTask and groups them by
 * bucket into albums. scan starts a ScanTask: onPreExecute calls onStart, the background step runs
 * queryAlbums, and onPostExecute passes the list to onComplete on the main thread. queryAlbums
 * skips rows whose file is missing, builds one album per bucket plus a combined album placed
 * first, and checks the cancelled flag on every row.
 */
package com.quavatro.cyvozo.photoselector.album;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * 相册照片扫描类
 */
public class ImageScanner {

  private Context context;

  public ImageScanner(Context context) {
    this.context = context;
  }

  /**
   * Read by the background query on each row; cancel sets it and nothing here resets it.
   */
  private boolean cancelled = false;

  public void cancel() {
    cancelled = true;
    if (task != null) {
      // cancel(true) may interrupt the worker thread, and a cancelled AsyncTask skips
      // onPostExecute, so onComplete is not called.
      task.cancel(true);
      task = null;
    }
  }

  private ScanTask task;

  public void scan(ScanListener listener) {
    // Each call overwrites the task reference, so cancel reaches only the latest task.
    task = new ScanTask(listener);
    task.execute();
  }

  private List<PhotoAlbum> queryAlbums() {
    List<PhotoAlbum> albums = new ArrayList<>();
    PhotoAlbum album = new PhotoAlbum("所有照片");

    Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    ContentResolver cr = context.getContentResolver();
    Cursor cursor = null;
    try {

      // Newest-modified first, so every photoList, including the combined one, keeps that order.
      cursor = cr.query(contentUri, null,
          MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?",
          new String[] {"image/jpeg", "image/png"}, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
      // Keyed by BUCKET_ID; e.g. rows in buckets A, B, A give A count 2, B count 1 and the
      // combined album count 3.
      HashMap<String, PhotoAlbum> bucketAlbums = new HashMap<>();

      while (cursor.moveToNext()) {

        // a cancelled scan returns an empty list
        if (cancelled) {
          return albums;
        }
        String id = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID));
        String name =
            cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
        String date = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_ADDED));
        String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));

        // Rows whose file no longer exists are left out of every count.
        if (!fileExists(path)) {
          continue;
        }

        if (!bucketAlbums.containsKey(id)) {
          //新建一个相册
          PhotoAlbum bucketAlbum = new PhotoAlbum();
          bucketAlbum.name = name;
          bucketAlbum.count++;
          // A bucket's first surviving row, its newest image, becomes its cover.
          bucketAlbum.path = path;
          PhotoInfo photoInfo = new PhotoInfo(path, date);
          bucketAlbum.photoList.add(photoInfo);

          album.photoList.add(photoInfo);
          album.count++;
          bucketAlbums.put(id, bucketAlbum);
        } else {
          PhotoAlbum bucketAlbum = bucketAlbums.get(id);
          bucketAlbum.count++;
          PhotoInfo photoInfo = new PhotoInfo(path, date);
          bucketAlbum.photoList.add(photoInfo);
          album.photoList.add(photoInfo);
          album.count++;
        }
      }
      // HashMap order is not defined, so buckets are not sorted by date in the result.
      Set<String> keys = bucketAlbums.keySet();
      for (String key : keys) {
        albums.add(bucketAlbums.get(key));
      }

      if (!albums.isEmpty()) {
        // The combined cover is the first photo of whichever bucket came first; with no buckets
        // nothing is added and the list stays empty.
        album.path = albums.get(0).photoList.get(0).path;
        albums.add(0, album);
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (cursor != null) {
        try {
          cursor.close();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }

    return albums;
  }

  /**
   * A null path makes new File throw, which is caught, so the result is false.
   */
  public boolean fileExists(String path) {
    try {
      File file = new File(path);
      return file.exists();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return false;
  }

  public interface ScanListener {

    void onStart();

    void onComplete(List<PhotoAlbum> albums);
  }

  class ScanTask extends AsyncTask<Void, Void, List<PhotoAlbum>> {

    ScanListener listener;

    public ScanTask(ScanListener listener) {
      this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
      listener.onStart();
    }

    @Override
    protected List<PhotoAlbum> doInBackground(Void... voids) {
      return loadAlbums();
    }

    protected List<PhotoAlbum> loadAlbums() {
      return queryAlbums();
    }

    @Override
    protected void onPostExecute(List<PhotoAlbum> albums) {
      deliverResult(albums);
    }

    protected void deliverResult(List<PhotoAlbum> result) {
      listener.onComplete(result);
    }
  }
}

/*
 * Queries the external media store for images and videos in a single pass sorted by modification
 * date, newest first. Each row with a path becomes a GalleryMediaItem, which is both collected
 * into the returned list and passed at once to the listener. cancel, from another thread, ends the
 * loop before the next row; the items read so far are still returned.
 */
package com.quavatro.cyvozo.common.widget.gallery;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.io.IoUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the device's pictures and videos from the media store, newest first, and hands each one
 * to the listener as it is read. Runs on the caller's thread; cancel stops it between rows.
 */
public class GalleryMediaLoader {
    /**
     * Videos longer than this are marked durationLimit.
     */
    public static final long MAX_VIDEO_DURATION_MS = 60 * 1000L;

    /**
     * Called on the thread running load, once per item, before load returns.
     */
    public interface MediaLoadListener {
        void onMediaLoaded(GalleryMediaItem item);
    }

    /**
     * Nothing resets this, so after cancel any later load on the same instance reads no rows and
     * returns an empty list.
     */
    private volatile boolean cancelled;
    private MediaLoadListener listener;

    public void setListener(MediaLoadListener listener) {
        this.listener = listener;
    }

    public void cancel() {
        cancelled = true;
    }

    public List<GalleryMediaItem> load() {
        List<GalleryMediaItem> items = new ArrayList<>();
        ContentResolver resolver = ResourceUtils.getAppContext().getContentResolver();
        Uri uri = MediaStore.Files.getContentUri("external");
        String[] projection = {MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.MEDIA_TYPE,
                MediaStore.Video.VideoColumns.DURATION};
        String selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=? or " + MediaStore.Files.FileColumns.MEDIA_TYPE + "=?";
        String[] args = {String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE),
                String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)};
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, projection, selection, args, MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC");
            // A null cursor ends the loop at once, giving an empty list.
            while (cursor != null && !cancelled && cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Rows without a file path are skipped and never reach the list or the listener.
                if (path == null) {
                    continue;
                }
                GalleryMediaItem item = new GalleryMediaItem();
                item.picUrl = path;
                if (cursor.getInt(1) == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                    item.type = GalleryMediaItem.TYPE_VIDEO;
                    item.duration = cursor.getLong(2);
                    // Strictly longer than the limit: 61000 ms is marked, exactly 60000 ms is not.
                    item.durationLimit = item.duration > MAX_VIDEO_DURATION_MS;
                } else {
                    item.type = GalleryMediaItem.TYPE_IMAGE;
                }
                items.add(item);
                // Read once into a local so the listener called is the one just checked for null.
                MediaLoadListener l = listener;
                if (l != null) {
                    l.onMediaLoaded(item);
                }
            }
        } catch (RuntimeException e) {
            // A failing query, such as one refused for lack of storage permission, is logged and
            // the items read up to then are returned.
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(cursor);
        }
        return items;
    }
}

/*
 * Reads the device's JPEG and PNG images from MediaStore, newest modified first, and groups them
 * into albums by bucket id. The result puts an extra all-photos album first, followed by one album
 * per bucket. It reaches the listener on the main thread through mainHandler: the full list on
 * success, an empty list on failure.
 */
package com.wellara.chorus.utils.localimage;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.wellara.chorus.R;
import com.wellara.chorus.model.AlbumItem;
import com.wellara.chorus.model.PhotoItem;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.base.utils.io.IoUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class ImageScanner {

	private Context context;

	/**
	 * Bound to the main looper, so onScanFinish runs on the main thread whichever thread calls
	 * run.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper());

	public ImageScanner(Context context) {
		this.context = context;
	}

	public interface ScanListener {
		public void onScanStart();
		public void onScanFinish(ArrayList<AlbumItem> images);
	}


	public final class ScanTask implements Runnable {
		
		ScanListener listener = null;
		ArrayList<AlbumItem> images = new ArrayList<AlbumItem>();
		
		AlbumItem allPhotosItem = new AlbumItem(ResourceUtils.getString(R.string.userhome_all_photos));

		public ScanTask(final ScanListener listener) {
			this.listener = listener;
		}

		@Override
		public final void run() {
			Cursor cursor = null;
			Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			ContentResolver contentResolver = context.getContentResolver();
			try {
				// Sorting by DATE_MODIFIED DESC means the first row seen for each bucket is that
				// bucket's newest image, and that row becomes its cover.
				cursor = contentResolver.query(mImageUri, null, MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?",
						new String[] { "image/jpeg", "image/png" }, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
				HashMap<String, AlbumItem> map = new HashMap<String, AlbumItem>();
				while (cursor.moveToNext()) {
					String path = cursor.getString(cursor.getColumnIndex("_data"));
					String id = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
					String bucketId = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_ID));
					String bucketDisplayName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME));

					// The first row of a bucket creates its album with count 1; later rows only
					// append to it. Each PhotoItem is added both to its bucket and to the
					// all-photos album.
					if (!map.containsKey(bucketId)) {
						AlbumItem item = new AlbumItem();
						item.name = bucketDisplayName;
						item.count++;
						item.coverId = Integer.parseInt(id);
						item.coverPath = path;
						PhotoItem pItem = new PhotoItem(Integer.parseInt(id), path);
						item.photos.add(pItem);
						allPhotosItem.photos.add(pItem);
						allPhotosItem.count += 1;
						map.put(bucketId, item);
					} else {
						AlbumItem item = map.get(bucketId);
						item.count++;
						PhotoItem pItem = new PhotoItem(Integer.parseInt(id), path);
						item.photos.add(pItem);
						allPhotosItem.photos.add(pItem);
						allPhotosItem.count += 1;
					}
				}
				// HashMap iteration order is unspecified, so the bucket albums are not sorted by
				// date or name.
				for (String key : map.keySet()) {
					images.add(map.get(key));
				}

				// With no matching images the listener gets an empty list, without an all-photos
				// entry.
				if (!CollectionUtils.isEmpty(images)) {
					// The all-photos cover is the newest image of whichever album the map yielded
					// first, not necessarily the newest image overall.
					allPhotosItem.coverId = images.get(0).photos.get(0).id;
					allPhotosItem.coverPath = images.get(0).photos.get(0).path;
					images.add(0, allPhotosItem);
				}
				mainHandler.post(new Runnable() {

					@Override
					public void run() {
						listener.onScanFinish(images);
					}
				});
			} catch (Exception e) {
				// Any exception, such as a null cursor or a non-numeric id, ends here and the
				// listener receives an empty list.
				ThrowableExtension.printStackTrace(e);
				mainHandler.post(new Runnable() {

					@Override
					public void run() {
						listener.onScanFinish(new ArrayList<AlbumItem>());
					}
				});
			} finally {
				// Runs after both the success path and the failure path, so the cursor is closed
				// either way.
				IoUtils.closeQuietly(cursor);
			}

		}
	}

}

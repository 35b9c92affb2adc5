package com.quavatro.cyvozo.photoselector.picker;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.quavatro.cyvozo.logger.AppLogger;
import com.quavatro.cyvozo.photoselector.album.PhotoInfo;
import com.quavatro.cyvozo.photoselector.avoidonresult.AvoidOnResultHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Gets pictures for the screens that need one (ID card, portrait, photo wall): from the album
 * picker or the camera, copied to files of the app and, when asked, cut to an aspect ratio
 * (height = width * ratio, centred). The result comes back as PhotoInfo with the file path;
 * nothing comes back when the user cancels.
 */
public class PhotoSelector {

    private static final String DIR_NAME = "photoselector";

    /**
     * Receives the picked photos. Implement either name: onPhotosSelected is called, and by default
     * hands the list on to onResult.
     */
    public interface PhotoSelectCallback {
        default void onPhotosSelected(List<PhotoInfo> photos) {
            onResult(photos);
        }

        default void onResult(List<PhotoInfo> photos) {
        }
    }

    /** Same as selectFromAlbum. */
    public static void select(Activity activity, boolean crop, float aspectRatio, int maxCount, PhotoSelectCallback callback) {
        selectFromAlbum(activity, crop, aspectRatio, maxCount, callback);
    }

    /**
     * Opens the album picker; up to maxCount pictures are kept (more than one only when maxCount > 1).
     */
    public static void selectFromAlbum(final Activity activity, final boolean crop, final float aspectRatio, final int maxCount,
                                       final PhotoSelectCallback callback) {
        if (activity == null || callback == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        if (maxCount > 1) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        new AvoidOnResultHelper(activity).startForResult(intent, new AvoidOnResultHelper.ActivityResultListener() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode != Activity.RESULT_OK || data == null) {
                    return;
                }
                List<Uri> uris = new ArrayList<>();
                ClipData clip = data.getClipData();
                if (clip != null) {
                    for (int i = 0; i < clip.getItemCount(); i++) {
                        uris.add(clip.getItemAt(i).getUri());
                    }
                } else if (data.getData() != null) {
                    uris.add(data.getData());
                }
                int limit = Math.max(1, maxCount);
                List<PhotoInfo> photos = new ArrayList<>();
                for (Uri uri : uris) {
                    if (photos.size() >= limit) {
                        break;
                    }
                    PhotoInfo photo = toPhoto(activity, uri, crop, aspectRatio);
                    if (photo != null) {
                        photos.add(photo);
                    }
                }
                if (!photos.isEmpty()) {
                    callback.onPhotosSelected(photos);
                }
            }
        });
    }

    /**
     * Opens the album picker for several pictures without cropping; up to multiMaxCount are kept
     * (maxCount when multiMaxCount is not above it).
     */
    public static void selectMultiple(Activity activity, int maxCount, int multiMaxCount, PhotoSelectCallback callback) {
        selectFromAlbum(activity, false, 0f, Math.max(maxCount, multiMaxCount), callback);
    }

    /**
     * Opens the camera writing to outputUri (a file the caller made, e.g. UserViewUtils.pickImageUri);
     * a null uri opens nothing.
     */
    public static void takePhoto(final Activity activity, final Uri outputUri, final boolean crop, final float aspectRatio,
                                 final PhotoSelectCallback callback) {
        if (activity == null || outputUri == null || callback == null) {
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        new AvoidOnResultHelper(activity).startForResult(intent, new AvoidOnResultHelper.ActivityResultListener() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode != Activity.RESULT_OK) {
                    return;
                }
                PhotoInfo photo = toPhoto(activity, outputUri, crop, aspectRatio);
                if (photo != null) {
                    List<PhotoInfo> photos = new ArrayList<>();
                    photos.add(photo);
                    callback.onPhotosSelected(photos);
                }
            }
        });
    }

    /**
     * A file uri is used in place; other uris are copied into the app's cache. With crop the picture
     * is cut to the ratio and written as a new JPEG. Null when the picture cannot be read.
     */
    static PhotoInfo toPhoto(Context context, Uri uri, boolean crop, float aspectRatio) {
        try {
            File file;
            if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getScheme() == null) {
                file = new File(uri.getPath());
            } else {
                file = newFile(context, ".jpg");
                InputStream in = context.getContentResolver().openInputStream(uri);
                if (in == null) {
                    return null;
                }
                try (InputStream input = in; OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = input.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                }
            }
            if (!file.exists()) {
                return null;
            }
            if (crop && aspectRatio > 0) {
                File cropped = cropToRatio(context, file, aspectRatio);
                if (cropped != null) {
                    file = cropped;
                }
            }
            return new PhotoInfo(file.getAbsolutePath(), String.valueOf(file.lastModified()));
        } catch (Exception e) {
            AppLogger.error("PhotoSelector: picture not read: " + e.getMessage());
            return null;
        }
    }

    /** Centre cut with height = width * ratio (or width = height / ratio when the picture is too low). */
    static File cropToRatio(Context context, File source, float aspectRatio) throws Exception {
        Bitmap bitmap = BitmapFactory.decodeFile(source.getAbsolutePath());
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = Math.round(width * aspectRatio);
        if (height > bitmap.getHeight()) {
            height = bitmap.getHeight();
            width = Math.round(height / aspectRatio);
        }
        int left = (bitmap.getWidth() - width) / 2;
        int top = (bitmap.getHeight() - height) / 2;
        Bitmap cut = Bitmap.createBitmap(bitmap, left, top, width, height);
        File target = newFile(context, "_crop.jpg");
        try (OutputStream out = new FileOutputStream(target)) {
            cut.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return target;
    }

    private static File newFile(Context context, String suffix) {
        File dir = new File(context.getCacheDir(), DIR_NAME);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, "photo_" + System.currentTimeMillis() + "_" + System.nanoTime() % 1000 + suffix);
    }
}

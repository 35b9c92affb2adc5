package com.wellara.chorus.utils;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.wellara.chorus.R;
import com.wellara.chorus.dialog.DialogHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * File, photo and display helpers of the chorus screens.
 */
public final class FileUtils {
    private static final String TAG = "FileUtils";
    /**
     * Where the camera was last asked to save its picture.
     */
    public static volatile Uri lastCameraUri;

    private FileUtils() {
    }

    /**
     * Counts up to 9999 as they are, larger ones in ten-thousands with one decimal and "w":
     * 12345 gives "1.2w".
     */
    public static String formatCount(int count) {
        if (count < 10000) {
            return String.valueOf(Math.max(count, 0));
        }
        return String.format(Locale.US, "%.1fw", count / 10000.0);
    }

    /**
     * The "b" (statistics) object of a room message: {"ev": event}, with "prefix" when given.
     */
    public static JSONObject getPath(String prefix, String event) {
        JSONObject json = new JSONObject();
        try {
            json.put("ev", event);
            if (prefix != null && !prefix.isEmpty()) {
                json.put("prefix", prefix);
            }
        } catch (JSONException e) {
            // constant keys
        }
        return json;
    }

    public static JSONObject getRequestToken(String prefix, String event) {
        return getPath(prefix, event);
    }

    /**
     * The whole file, or null when it cannot be read.
     */
    public static byte[] readBytes(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            int read;
            while (off < data.length && (read = in.read(data, off, data.length - off)) != -1) {
                off += read;
            }
            return data;
        } catch (IOException e) {
            Log.w(TAG, "read " + file + " failed", e);
            return null;
        }
    }

    /**
     * Gender 1 shows the male icon, 0 the female icon; other values hide the icon.
     */
    public static void setGenderIcon(ImageView view, int gender) {
        if (view == null) {
            return;
        }
        if (gender == 1) {
            view.setImageResource(R.drawable.soul_music_male);
            view.setVisibility(View.VISIBLE);
        } else if (gender == 0) {
            view.setImageResource(R.drawable.soul_music_female);
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the camera to take a picture into a new media-store entry; the result comes to the
     * activity's onActivityResult under requestCode. Returns the picture's uri, null when no camera
     * app or entry is available.
     */
    public static Uri getCameraUri(Activity activity, int requestCode) {
        Uri uri = null;
        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, "chorus_" + System.currentTimeMillis() + ".jpg");
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                return null;
            }
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            activity.startActivityForResult(intent, requestCode);
            lastCameraUri = uri;
            return uri;
        } catch (RuntimeException e) {
            Log.w(TAG, "cannot open the camera", e);
            if (uri != null) {
                activity.getContentResolver().delete(uri, null, null);
            }
            return null;
        }
    }

    public static Uri takePhoto(Activity activity, int requestCode) {
        return getCameraUri(activity, requestCode);
    }

    public static void openCamera(Activity activity, int requestCode) {
        getCameraUri(activity, requestCode);
    }

    /**
     * After the camera returned: opens the cropper on the picture (the last camera picture when uri
     * is null).
     */
    public static void handleCameraResult(final Activity activity, Uri uri, Handler handler) {
        final Uri picture = uri != null ? uri : lastCameraUri;
        if (picture == null || activity == null) {
            return;
        }
        handler.post(() -> {
            if (!activity.isFinishing()) {
                DialogHelper.showCropDialog(activity, picture, 3);
            }
        });
    }

    public static void handlePhoto(Activity activity, Uri uri, Handler handler) {
        handleCameraResult(activity, uri, handler);
    }
}

/*
 * Exercises UserAlbumPreviewActivity on the album that the SignedIn server holds for LINA. open()
 * reads the album's picture URLs from the server, asks DMGT to open the preview with them, and
 * builds the activity from the intent that launch recorded. The tests then page and zoom in
 * preview mode, delete the first photo in edit mode, and replace the first photo with a gallery
 * pick. The album is checked from the server's side through SignedIn.get, and the screen through
 * its page indicator.
 */
package com.quavatro.cyvozo.business.user.album;

import static com.quavatro.cyvozo.business.user.SignedIn.LINA;
import static com.quavatro.cyvozo.business.user.SignedIn.text;
import static com.quavatro.cyvozo.business.user.SignedIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.github.chrisbanes.photoview.PhotoView;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.user.SignedIn;
import com.quavatro.cyvozo.mechanism.route.DMGT;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

import server.Server;

/**
 * Through the stand-in server: Lina's album in the preview (as DMGT opens it), a photo zoomed with a double
 * tap (PhotoView's work is the served library's), and a photo removed in the edit mode, which the server
 * drops.
 */
@RunWith(RobolectricTestRunner.class)
public class UserAlbumPreviewActivityTest {
    /**
     * This is the server SignedIn.as returned; the tests query it through SignedIn.get to check
     * the album from the server's side.
     */
    private Server server;
    private ActivityController<UserAlbumPreviewActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = SignedIn.as(LINA);
    }

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
        SignedIn.stop();
    }

    /**
     * Builds the preview the way the app does, so the intent extras come from DMGT and not from
     * the test.
     */
    private UserAlbumPreviewActivity open(String type) throws Exception {
        String album = SignedIn.get(server, "/api/user/profile/get_pics?userid=" + LINA);
        ArrayList<String> pictures = new ArrayList<>();
        // Splits the raw JSON on each "pic":" key. Each piece that starts with http holds one URL
        // up to the next quote, so the list keeps the server's order; other pieces, such as the
        // text before the first key, are skipped.
        for (String part : album.split("\"pic\":\"")) if (part.startsWith("http")) pictures.add(part.substring(0, part.indexOf('"')));
        // Position 0 opens on the first picture; the type string selects preview or edit mode.
        DMGT.openAlbumPreview(RuntimeEnvironment.getApplication(), pictures, 0, type);
        // DMGT starts the activity from the application context, so the intent is read from the
        // application's shadow rather than an activity's.
        Intent intent = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        controller = Robolectric.buildActivity(UserAlbumPreviewActivity.class, intent).setup();
        return controller.get();
    }

    @Test
    public void previewPagesThroughTheAlbumAndADoubleTapZooms() throws Exception {
        UserAlbumPreviewActivity preview = open("type_preview");
        // The indicator is one-based over the list, so two pictures give 1/2 at position 0.
        assertEquals("1/2", text(preview.findViewById(R.id.tv_indicator)));
        ViewPager pager = preview.findViewById(R.id.preview_pager);
        pager.setCurrentItem(1);
        // The indicator is asserted right after setCurrentItem with no wait, so the page change
        // must update it synchronously.
        assertEquals("2/2", text(preview.findViewById(R.id.tv_indicator)));

        waitFor(() -> pager.getChildCount() > 0);
        // The first child the pager created is used; any page's PhotoView is enough for the zoom
        // check.
        PhotoView photo = (PhotoView) pager.getChildAt(0);
        photo.setImageBitmap(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)); // pictures are not decoded here
        // A 720x1280 layout gives PhotoView a frame to fit the 300x300 bitmap into, and it puts
        // the tap point 360,640 at the center.
        photo.layout(0, 0, 720, 1280);
        // The fitted scale before the taps is the baseline the zoom must exceed.
        float before = photo.getScale();
        long now = SystemClock.uptimeMillis();
        tap(photo, now);
        // The second tap starts 150 ms after the first, inside the platform's double-tap timeout,
        // so the gesture detector sees a double tap.
        tap(photo, now + 150); // a double tap
        waitFor(() -> photo.getScale() > before);
    }

    @Test
    public void removingAPhotoInTheEditModeDropsItOnTheServer() throws Exception {
        UserAlbumPreviewActivity edit = open("type_edit"); // the action dialog opens at once
        // Delete is tapped in the dialog that edit mode opened for the first photo.
        SignedIn.tapInDialog("Delete");
        // The first photo's URL contains F06292; the album is polled until that entry is gone, and
        // the entry containing FFB74D must remain.
        waitFor(() -> !SignedIn.get(server, "/api/user/profile/get_pics?userid=" + LINA).contains("F06292"));
        assertTrue(SignedIn.get(server, "/api/user/profile/get_pics?userid=" + LINA).contains("FFB74D"));
        // Two pictures less one gives 1/1 once the screen drops the deleted page.
        waitFor(() -> text(edit.findViewById(R.id.tv_indicator)).equals("1/1"));
    }

    @Test
    public void aPhotoPickedFromTheGalleryIsCroppedUploadedAndReplacesTheShownOne() throws Exception {
        UserAlbumPreviewActivity edit = open("type_edit");
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Granting the camera and storage permissions up front keeps a permission request from
        // interrupting the gallery path.
        org.robolectric.Shadows.shadowOf(app).grantPermissions(com.quavatro.cyvozo.mechanism.permission.PermissionHelper.cameraStoragePermissions);
        SignedIn.tapInDialog("Choose from album");
        // The gallery intent is caught as a started-for-result activity so that its result can be
        // fed back.
        org.robolectric.shadows.ShadowActivity.IntentForResult gallery = org.robolectric.Shadows.shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        java.io.File picture = new java.io.File(app.getCacheDir(), "wide.png");
        // The 400x200 picture is wider than it is tall, so a square output shows the crop, not the
        // source, set the shape.
        Bitmap wide = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        wide.eraseColor(0xFF2E7D32);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
            wide.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // receiveResult hands the file URI back as if the gallery had returned it, which sets off
        // the crop and the upload.
        org.robolectric.Shadows.shadowOf(edit).receiveResult(gallery.intent, android.app.Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.fromFile(picture)));
        waitFor(() -> SignedIn.get(server, "/api/user/profile/get_pics?userid=" + LINA).contains("\"state\":0")); // waits for review
        String album = SignedIn.get(server, "/api/user/profile/get_pics?userid=" + LINA);
        // Trace: the album was F06292 then FFB74D; afterwards the new state-0 entry must come
        // before FFB74D and F06292 must be gone. The album string is the failure message.
        assertTrue(album, album.indexOf("\"state\":0") < album.indexOf("FFB74D") && !album.contains("F06292")); // in place of the first
        // Files in photoselector under the cache dir are taken as the crop output; only the bounds
        // of one are decoded to read its size.
        java.io.File[] cropped = new java.io.File(app.getCacheDir(), "photoselector").listFiles();
        assertTrue(cropped != null && cropped.length > 0);
        android.graphics.BitmapFactory.Options size = new android.graphics.BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        android.graphics.BitmapFactory.decodeFile(cropped[cropped.length - 1].getPath(), size);
        assertEquals(size.outWidth, size.outHeight); // cut square, as the album asks
    }

    /** A finger down and, 50 ms later, up in the middle of the view. */
    private static void tap(View view, long at) {
        view.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, 360, 640, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(at, at + 50, MotionEvent.ACTION_UP, 360, 640, 0));
        // Idling after each tap runs the callbacks the gesture detector posted before the next tap
        // arrives.
        ShadowLooper.idleMainLooper();
    }
}

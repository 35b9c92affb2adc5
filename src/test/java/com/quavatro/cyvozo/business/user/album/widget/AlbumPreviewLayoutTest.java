/*
 * Builds AlbumPreviewLayout on its own with no photo given, taps its download button with the
 * storage write permission granted, and checks that the button is still clickable afterwards.
 */
package com.quavatro.cyvozo.business.user.album.widget;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;

import com.quavatro.cyvozo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The album preview's top bar. */
@RunWith(RobolectricTestRunner.class)
public class AlbumPreviewLayoutTest {

    @Test
    public void downloadWithNoPhotoToSaveLeavesTheButtonUsable() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The permission is granted first so the click gets past any permission check to the save
        // attempt.
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        AlbumPreviewLayout layout = new AlbumPreviewLayout(app);
        View download = layout.findViewById(R.id.btn_download);

        download.performClick();
        // A fixed half second lets any background save work finish before idling the looper runs
        // its posted result.
        Thread.sleep(500);
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertTrue(download.isClickable());
    }
}

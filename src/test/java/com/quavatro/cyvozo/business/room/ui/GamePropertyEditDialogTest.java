package com.quavatro.cyvozo.business.room.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.quavatro.cyvozo.business.room.model.info.RoomInfo;
import com.quavatro.cyvozo.common.util.UrlHostResolver;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The game picker of a room closes when the room's info changes, and then no longer follows the
 * room.
 */
@RunWith(RobolectricTestRunner.class)
public class GamePropertyEditDialogTest {

    @After
    public void tearDown() {
        System.clearProperty(UrlHostResolver.HOST_PROPERTY);
    }

    @Test
    public void aPickerClosedByARoomChangeStopsFollowingTheRoom() {
        System.setProperty(UrlHostResolver.HOST_PROPERTY, "http://127.0.0.1:9");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GamePropertyEditDialog dialog = new GamePropertyEditDialog(activity, (properties, isShare, text) -> { }, null, 1);
        dialog.show();
        ShadowLooper.idleMainLooper();
        assertTrue(EventBus.getDefault().isRegistered(dialog));

        EventBus.getDefault().post(new RoomInfo());
        ShadowLooper.idleMainLooper();

        assertFalse(dialog.isShowing());
        assertFalse(EventBus.getDefault().isRegistered(dialog));
    }
}

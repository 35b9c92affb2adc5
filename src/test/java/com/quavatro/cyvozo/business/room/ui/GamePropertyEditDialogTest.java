/*
 * Builds GamePropertyEditDialog in a Robolectric activity and checks two behaviours. First, a
 * RoomInfo posted on the default EventBus closes the dialog and unregisters it. Second, a config
 * holding only the game list yields a list with one row. The host property points network use at a
 * local address, and GameRoomManager's stored properties are shared state, so tearDown clears
 * both.
 */
package com.quavatro.cyvozo.business.room.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavatro.cyvozo.business.room.GameRoomManager;
import com.quavatro.cyvozo.business.room.model.info.RoomInfo;
import com.quavatro.cyvozo.common.plugin.model.RoomGameProperty;
import com.quavatro.cyvozo.common.util.UrlHostResolver;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

/**
 * The game picker of a room closes when the room's info changes, and then no longer follows the
 * room.
 */
@RunWith(RobolectricTestRunner.class)
public class GamePropertyEditDialogTest {

    @After
    public void tearDown() {
        // System properties are global to the JVM, so this one is cleared to let other tests use
        // the normal host.
        System.clearProperty(UrlHostResolver.HOST_PROPERTY);
        GameRoomManager.INSTANCE.setGameProperties(null);
    }

    @Test
    public void aPickerClosedByARoomChangeStopsFollowingTheRoom() {
        System.setProperty(UrlHostResolver.HOST_PROPERTY, "http://127.0.0.1:9");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GamePropertyEditDialog dialog = new GamePropertyEditDialog(activity, (properties, isShare, text) -> { }, null, 1);
        dialog.show();
        // Idling runs any work that show posted before registration is checked.
        ShadowLooper.idleMainLooper();
        assertTrue(EventBus.getDefault().isRegistered(dialog));

        // Any RoomInfo, even an empty one, counts as a change to the room's info.
        EventBus.getDefault().post(new RoomInfo());
        ShadowLooper.idleMainLooper();

        assertFalse(dialog.isShowing());
        // Closing also unregisters the dialog, so a later RoomInfo cannot reach it.
        assertFalse(EventBus.getDefault().isRegistered(dialog));
    }

    @Test
    public void aGameConfigOfOnlyTheGameListShowsThatList() {
        System.setProperty(UrlHostResolver.HOST_PROPERTY, "http://127.0.0.1:9");
        // The config holds only the game list itself, no rows below it.
        ArrayList<RoomGameProperty> config = new Gson().fromJson(
                "[{\"name\":\"Game\",\"type\":1,\"maximum\":1,\"item\":[{\"item_id\":\"g1\",\"name\":\"Chess\"}]}]",
                new TypeToken<ArrayList<RoomGameProperty>>() { }.getType());
        // Stored on the shared GameRoomManager before the dialog is built; tearDown sets it back
        // to null.
        GameRoomManager.INSTANCE.setGameProperties(config);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GamePropertyEditDialog dialog = new GamePropertyEditDialog(activity, (properties, isShare, text) -> { }, null, 1);
        dialog.show();

        // Called directly to deliver the config as though loading had finished, without waiting
        // for any request.
        dialog.onPropertiesLoaded(config);

        RecyclerView list = dialog.findViewById(com.wellara.chorus.R.id.recycler_view);
        // A single entry of type 1 with one item gives exactly one adapter row: the game list.
        assertEquals(1, list.getAdapter().getItemCount());
    }
}

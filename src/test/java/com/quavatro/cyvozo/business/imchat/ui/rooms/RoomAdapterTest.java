/*
 * Checks that binding a recycled room row resets the title tag's visibility: the same holder is
 * bound first to a room with an empty title, then to one titled "Hot", and the tag must end up
 * visible.
 */
package com.quavatro.cyvozo.business.imchat.ui.rooms;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.soloader.SoLoader;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** The recommended rooms list shows a room's title tag only for rooms that have one. */
@RunWith(RobolectricTestRunner.class)
public class RoomAdapterTest {

    @After
    public void tearDown() {
        // Fresco is initialized inside the test, so it is shut down after each one before the next
        // initializes it again.
        Fresco.shutDown();
    }

    /**
     * Builds a room with the given title and an empty creator, so binding has a creator to read
     * for the host row.
     */
    private static LiveModel room(String title) {
        LiveModel model = new LiveModel();
        model.name = "room";
        model.room_title = title;
        model.creator = new UserModel();
        return model;
    }

    @Test
    public void aRecycledRowShowsTheTagOfATitledRoomAfterAnUntitledOne() {
        SoLoader.setInTestMode();
        Fresco.initialize(RuntimeEnvironment.getApplication()); // the host portrait is a drawee view
        RoomAdapter adapter = new RoomAdapter(Arrays.asList(room(""), room("Hot")), null);
        RoomAdapter.RoomHolder holder = adapter.createRoomHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        // Binding the untitled room first leaves the tag in its hidden state, which the next bind
        // must undo.
        adapter.bindRoom(holder, 0);
        adapter.bindRoom(holder, 1);
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.room_tag).getVisibility());
    }
}

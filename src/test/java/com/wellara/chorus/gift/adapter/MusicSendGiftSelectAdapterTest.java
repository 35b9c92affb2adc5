/*
 * Shows MusicSendGiftSelectAdapter in a RecyclerView inside a Robolectric activity, with Fresco
 * set up because the rows draw drawee avatars. The list starts with singers on slots 2 and 3. Then
 * a singer joins on slot 1 through addLinks. The tests check that the new row appears, and that
 * clicking a row leaves exactly one recipient marked. The main looper is idled after each change
 * so layout runs and view holders exist.
 */
package com.wellara.chorus.gift.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.soloader.SoLoader;
import com.wellara.chorus.R;
import com.wellara.chorus.gift.model.LiveLinkModel;
import com.wellara.chorus.user.UserModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MusicSendGiftSelectAdapterTest {

    @Before
    public void setUp() {
        // Fresco is shut down first so initialization starts fresh whatever an earlier test left.
        // SoLoader's test mode must be set before initialize.
        Fresco.shutDown();
        SoLoader.setInTestMode();
        Fresco.initialize(RuntimeEnvironment.getApplication()); // the rows show drawee avatars
    }

    @After
    public void tearDown() {
        // Shut down so the next test class finds Fresco uninitialized.
        Fresco.shutDown();
    }

    /**
     * For example, slot 2 gives link id "link2", and the user carries the given uid.
     */
    private static LiveLinkModel link(int slot, int uid) {
        LiveLinkModel link = new LiveLinkModel();
        link.slot = slot;
        link.link_id = "link" + slot;
        link.user = new UserModel();
        link.user.id = uid;
        return link;
    }

    /** Two singers on slots 2 and 3, the one on slot 3 chosen, shown in a list. */
    private static RecyclerView showList(MusicSendGiftSelectAdapter adapter) {
        Activity activity = Robolectric.setupActivity(Activity.class);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // Set before setAdapter so the first bind of each row already uses send mode.
        adapter.sendMode = true;
        list.setAdapter(adapter);
        activity.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    private static MusicSendGiftSelectAdapter adapter() {
        List<LiveLinkModel> links = new ArrayList<>();
        links.add(link(2, 12));
        links.add(link(3, 13));
        // uid 13 is the singer on slot 3, and both listeners are no-ops.
        return new MusicSendGiftSelectAdapter(RuntimeEnvironment.getApplication(), 13, links, (position, model) -> {
        }, () -> {
        });
    }

    @Test
    public void pickingASingerWhoJoinedOnAnEarlierSlotLeavesOneRecipientMarked() {
        MusicSendGiftSelectAdapter adapter = adapter();
        RecyclerView list = showList(adapter);

        adapter.addLinks(Collections.singletonList(link(1, 11))); // a singer joins on slot 1
        shadowOf(Looper.getMainLooper()).idle();
        // Clicks the first row, expected to be the singer who joined on slot 1. This is where the
        // earlier choice of the slot-3 singer must be cleared.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Counts rows whose selection number label is visible. Two marks would mean the old choice
        // was left behind.
        int marked = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.multi_send_gift_to_select_number_tv).getVisibility() == View.VISIBLE) {
                marked++;
            }
        }
        assertEquals(1, marked);
    }

    @Test
    public void aSingerWhoJoinsShowsInTheList() {
        MusicSendGiftSelectAdapter adapter = adapter();
        RecyclerView list = showList(adapter);

        adapter.addLinks(Collections.singletonList(link(1, 11)));
        shadowOf(Looper.getMainLooper()).idle();

        // All three rows fit on screen, so each one is laid out as a child.
        assertEquals(3, list.getChildCount());
    }
}

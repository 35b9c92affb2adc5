/*
 * Opens GroupChatActivity for group 3001 as a user logged in on the StandIn server and recreates
 * it, as a configuration change would. It then counts GroupChatFragment instances in the support
 * fragment manager. Exactly one must remain, since a fragment restored from saved state plus a
 * newly added one would give two.
 */
package com.quavatro.cyvozo.business.groupchat;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.soloader.SoLoader;
import com.quavatro.cyvozo.start.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The group chat screen through the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class GroupChatActivityTest {
    private ActivityController<GroupChatActivity> chat;

    @Before
    public void setUp() throws Exception {
        SoLoader.setInTestMode(); // the members' portraits
        Fresco.initialize(RuntimeEnvironment.getApplication());
        StandIn.login(StandIn.start(), 100001);
    }

    @After
    public void tearDown() {
        if (chat != null) chat.pause().stop().destroy();
        StandIn.stop();
    }

    @Test
    public void aRecreatedChatScreenKeepsASingleChat() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), GroupChatActivity.class).putExtra("group_id", 3001);
        chat = Robolectric.buildActivity(GroupChatActivity.class, open).setup();
        // recreate destroys the activity and builds a new one from its saved state; the fragment
        // manager restores the fragments recorded in that state.
        chat.recreate();
        int chats = 0;
        for (Fragment fragment : chat.get().getSupportFragmentManager().getFragments()) {
            // Only GroupChatFragment instances are counted, so other fragments on the screen do
            // not affect the result.
            if (fragment instanceof GroupChatFragment) chats++;
        }
        assertEquals(1, chats);
    }
}

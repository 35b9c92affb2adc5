package com.quavatro.cyvozo.business.imchat.dialog;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.soloader.SoLoader;
import com.quavatro.cyvozo.business.router.RouterRegistry;
import com.quavatro.cyvozo.start.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.Server;

/**
 * Through the stand-in server: the link of a system message (blive://?pname=friendshipdetail&uid=…) shows Lina
 * her friendship with Kai as the server reckons it: the days they have chatted and the level those days give.
 */
@RunWith(RobolectricTestRunner.class)
public class UserFriendshipDetailsDialogTest {
    private Server server;
    private ActivityController<FragmentActivity> screen;

    @Before
    public void setUp() throws Exception {
        SoLoader.setInTestMode(); // the dialog shows both portraits
        Fresco.initialize(RuntimeEnvironment.getApplication());
        server = StandIn.start();
        StandIn.login(server, 100001);
        new RouterRegistry().onAppCreate(RuntimeEnvironment.getApplication()); // the app's routes, as its components register them
    }

    @After
    public void tearDown() {
        if (screen != null) screen.pause().stop().destroy();
        StandIn.stop();
    }

    @Test
    public void aLinkShowsTheFriendshipLevel() throws Exception {
        screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity activity = screen.get();
        assertTrue(RouterRegistry.routeUrl(activity, "blive://?pname=friendshipdetail&uid=100002", "web"));

        assertTrue(StandIn.until(() -> details(activity) != null && StandIn.text(details(activity), "New friend") != null));
        assertNotNull(StandIn.text(details(activity), "You have chatted for 1 days"));
    }

    private static View details(FragmentActivity activity) {
        for (Fragment shown : activity.getSupportFragmentManager().getFragments()) {
            if (shown instanceof UserFriendshipDetailsDialog && ((UserFriendshipDetailsDialog) shown).getDialog() != null) {
                return ((UserFriendshipDetailsDialog) shown).getDialog().getWindow().getDecorView();
            }
        }
        return null;
    }
}

/*
 * Runs MainActivity on an app started by StartedApp with its server, checking the Messages and Me
 * tabs and the guard on Me for logged-out users. A logged-in test waits with StartedApp.waitFor
 * for the tab badge and the user card, because both depend on data loaded after the activity is
 * built. The logged-out test checks that tapping Me starts LoginDialogActivity and leaves the page
 * and tab selection unchanged. tearDown resets the static MainView.currentPage so the page one
 * test ends on does not reach the next.
 */
package com.quavatro.cyvozo.business.main.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.imchat.manager.ChatRemindManager;
import com.quavatro.cyvozo.business.login.ui.dialog.LoginDialogActivity;
import com.quavatro.cyvozo.business.main.ui.view.MainView;
import com.quavatro.cyvozo.start.StartedApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import server.Server;

/**
 * The main screen's tabs with the stand-in server: Messages shows the unread count of the user's
 * conversations on its tab, and Me the user's own card; a logged-out user who taps "Me" is sent to log in and
 * stays on the current tab.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the sandbox of AppStart, apart from the tests that start no app
public class MainTabHostTest {
    /**
     * Returned by StartedApp.start and used to choose which user logs in.
     */
    private Server server;
    /**
     * Null when a test fails before building the activity, hence the check in tearDown.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = StartedApp.start();
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) controller.pause().stop().destroy();
        MainView.currentPage = 0;
        StartedApp.stop();
    }

    @Test
    public void tabsShowTheUnreadCountAndTheUsersCard() throws Exception {
        // User 100002 has unread messages on the server, so the badge has a count to show.
        StartedApp.logIn(server, 100002); // Kai, who has an unread message from Lina
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // The search starts at the Messages tab, so only the badge inside that tab is found.
        TextView badge = main.findViewById(R.id.main_tab_btn_msg).findViewById(R.id.tab_item_badge);
        StartedApp.waitFor(() -> badge.getVisibility() == View.VISIBLE);
        // The expected text comes from ChatRemindManager's total rather than a fixed number, so
        // the badge must match the app's own count.
        assertEquals(String.valueOf(ChatRemindManager.getInstance().getTotalRemind()), badge.getText().toString());

        main.findViewById(R.id.main_tab_btn_msg).performClick();
        // Messages is page 2; Me is page 3.
        assertEquals(2, MainView.currentPage);
        assertTrue(main.findViewById(R.id.main_tab_btn_msg).isSelected());

        main.findViewById(R.id.main_tab_btn_me).performClick();
        assertEquals(3, MainView.currentPage);
        // The name view may not exist until the Me page is built, so it is checked for null before
        // its text is read.
        StartedApp.waitFor(() -> main.findViewById(R.id.user_name) != null
                && "Kai".contentEquals(((TextView) main.findViewById(R.id.user_name)).getText()));
        assertFalse(main.findViewById(R.id.main_tab_btn_msg).isSelected());
    }

    @Test
    public void meAsksLoggedOutUsersToLogIn() throws Exception {
        // No user logs in here, so the app starts logged out.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // Drops intents started during setup, so the next one read is the one the tap starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        main.findViewById(R.id.main_tab_btn_me).performClick();

        assertEquals(LoginDialogActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The screen stays on home, page 0, rather than moving to Me.
        assertEquals(0, MainView.currentPage);
        assertTrue(main.findViewById(R.id.main_tab_btn_home).isSelected());
        assertFalse(main.findViewById(R.id.main_tab_btn_me).isSelected());
    }
}

package com.quavatro.cyvozo.business.main.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.quavatro.cyvozo.business.login.ui.dialog.LoginDialogActivity;
import com.quavatro.cyvozo.business.main.ui.MainActivity;
import com.quavatro.cyvozo.mechanism.user.UserManager;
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
 * Session expiry: the main screen checks its session (MainSessionPresenter with the app's
 * AccountSessionChecker) against the stand-in server; once the account has logged in elsewhere, the user is logged
 * out and sent back to the login screen.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the sandbox of AppStart, apart from the tests that start no app
public class MainSessionPresenterTest {
    private Server server;
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = StartedApp.start();
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) controller.pause().stop().destroy();
        StartedApp.stop();
    }

    @Test
    public void aLoginElsewhereSendsTheMainScreenBackToLogin() throws Exception {
        StartedApp.logIn(server, 100001);
        server.state.login(server.state.user(100001)); // the same account logs in on another phone
        controller = Robolectric.buildActivity(MainActivity.class).setup();

        StartedApp.waitFor(() -> !UserManager.getInstance().isLogin());
        Intent next;
        do {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (next != null && !LoginDialogActivity.class.getName().equals(next.getComponent().getClassName()));
        assertEquals(LoginDialogActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(UserManager.getInstance().isLogin());
    }
}

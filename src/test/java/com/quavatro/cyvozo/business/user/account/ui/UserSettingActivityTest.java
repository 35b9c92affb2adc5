package com.quavatro.cyvozo.business.user.account.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.login.ui.dialog.LoginDialogActivity;
import com.quavatro.cyvozo.mechanism.http.HttpClient;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.start.StartedApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import server.Server;

/**
 * J-LOGIN-7, log out: the settings screen's "log out" ends the login, the requests stop carrying the user, and
 * the login screen opens.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the sandbox of AppStart, apart from the tests that start no app
public class UserSettingActivityTest {
    private Server server;
    private ActivityController<UserSettingActivity> controller;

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
    public void logOutOpensTheLoginScreen() throws Exception {
        StartedApp.logIn(server, 100001);
        assertEquals("100001", HttpClient.getInstance().getCommonParams().get("uid"));
        controller = Robolectric.buildActivity(UserSettingActivity.class).setup();

        controller.get().findViewById(R.id.btn_logout).performClick();

        assertFalse(UserManager.getInstance().isLogin());
        assertEquals("0", HttpClient.getInstance().getCommonParams().get("uid"));
        assertEquals(LoginDialogActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
    }
}

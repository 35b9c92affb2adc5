package com.wellara.chorus.ktv.launcher;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.wellara.chorus.ChorusServer;
import com.wellara.chorus.application.BaseApplication;
import com.wellara.chorus.core.AppServices;
import com.wellara.chorus.permission.PermissionConfig;
import com.wellara.chorus.user.UserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import server.Server;

/** The launcher gets its permissions, checks the session and opens the hall or the login. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(application = BaseApplication.class)
public class ChorusLauncherTest {
    private Server server;

    @Before
    public void setUp() throws Exception {
        server = ChorusServer.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionConfig.REQUIRED_PERMISSIONS);
    }

    @After
    public void tearDown() {
        UserManager.getInstance().logout();
        AppServices.AtomParamsManager.getInstance().refresh();
        ChorusServer.stop();
    }

    @Test
    public void sessionDecidesBetweenHallAndLogin() throws Exception {
        assertEquals("com.wellara.chorus.ktv.login.RegisterAndLoginActivity", launch().getComponent().getClassName());

        ChorusServer.signIn(server, 100001);
        assertEquals("com.wellara.chorus.ktv.hall.view.HomeHallActivity", launch().getComponent().getClassName());

        server.state.login(server.state.user(100001)); // a login elsewhere ends this session
        assertEquals("com.wellara.chorus.ktv.login.RegisterAndLoginActivity", launch().getComponent().getClassName());
        assertEquals(false, UserManager.getInstance().isLogin());
    }

    private Intent launch() throws InterruptedException {
        ChorusLauncher launcher = Robolectric.buildActivity(ChorusLauncher.class).setup().get();
        Intent[] next = new Intent[1];
        ChorusServer.until(() -> (next[0] = shadowOf(launcher).getNextStartedActivity()) != null);
        return next[0];
    }
}

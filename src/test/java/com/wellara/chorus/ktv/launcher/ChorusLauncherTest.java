/*
 * Tests the launcher's routing with the required permissions granted. With no session it opens the
 * login, with a signed-in session the hall, and after a new server-side login of the same user it
 * opens the login again and the local state is logged out. A second test begins with the
 * permissions denied, simulates coming back from the system settings with them granted, and counts
 * that exactly one next screen is started. launch() builds a launcher and returns the first intent
 * it starts.
 */
package com.wellara.chorus.ktv.launcher;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.time.Duration;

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
        // The permissions are granted before each test so that the launcher goes on to check the
        // session; the second test takes them away again.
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

        // Logging the same user in again on the server gives a new session, which the launcher
        // must then treat as ended.
        server.state.login(server.state.user(100001)); // a login elsewhere ends this session
        assertEquals("com.wellara.chorus.ktv.login.RegisterAndLoginActivity", launch().getComponent().getClassName());
        assertEquals(false, UserManager.getInstance().isLogin());
    }

    @Test
    public void returningWithThePermissionsFromTheSettingsOpensTheNextScreenOnce() throws Exception {
        // Denying here overrides the grant made in setUp.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(PermissionConfig.REQUIRED_PERMISSIONS);
        ActivityController<ChorusLauncher> controller = Robolectric.buildActivity(ChorusLauncher.class).setup();
        ChorusLauncher launcher = controller.get();
        // One second of main-looper time lets the launcher's delayed start run, after which it has
        // asked for the permissions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // That first intent is removed from the queue so that the loop below does not count it.
        shadowOf(launcher).getNextStartedActivity(); // the system's request for the permissions
        // The flag is set directly, as the permission refusal flow would leave it, instead of
        // going through the settings screen.
        launcher.fromPermissionSettings = true; // refused, and sent to the settings
        // Stopping, then granting, then restart, start and resume replays the lifecycle of coming
        // back from the settings screen.
        controller.pause().stop();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionConfig.REQUIRED_PERMISSIONS);
        controller.restart().start().resume();

        // peekNextStartedActivity leaves the intent in place, so the loop below still counts it.
        ChorusServer.until(() -> shadowOf(launcher).peekNextStartedActivity() != null);
        int opened = 0;
        // 100 rounds of 100 ms looper time make 10 s for the launcher, and the 20 ms real sleep
        // per round, 2 s in all, gives requests on other threads time to answer. Each round drains
        // every queued intent, so a second start from any path would make opened 2.
        for (int i = 0; i < 100; i++) { // 10 s of the launcher's time, with time for the requests
            while (shadowOf(launcher).getNextStartedActivity() != null) opened++;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertEquals(1, opened);
    }

    /**
     * Builds and sets up a fresh launcher and waits for its first started intent, removing that
     * intent from the queue as it is read.
     */
    private Intent launch() throws InterruptedException {
        ChorusLauncher launcher = Robolectric.buildActivity(ChorusLauncher.class).setup().get();
        Intent[] next = new Intent[1];
        ChorusServer.until(() -> (next[0] = shadowOf(launcher).getNextStartedActivity()) != null);
        return next[0];
    }
}
